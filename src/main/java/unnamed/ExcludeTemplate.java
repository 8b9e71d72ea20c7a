package unnamed;

/** A clause the matched documents must not satisfy. */
public final class ExcludeTemplate extends BaseTemplate {
    public ExcludeTemplate(String field, String value) {
        super(field, value);
    }
}
