package unnamed;

/** A clause the matched documents must satisfy. */
public final class RequireTemplate extends BaseTemplate {
    public RequireTemplate(String field, String value) {
        super(field, value);
    }
}
