package unnamed;

/**
 * A clause of a query: a value the field must, may or must not hold.
 */
public abstract class BaseTemplate {
    public final String field;
    public final String value;

    protected BaseTemplate(String field, String value) {
        this.field = field;
        this.value = value;
    }
}
