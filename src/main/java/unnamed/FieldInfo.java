package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.valrito.nse.common.Document.AbstractDocument;

/**
 * Marks a field of an index document and says how it is indexed, stored, highlighted and faceted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldInfo {
    String fieldName();
    boolean stored() default false;
    AbstractDocument.FieldPrurality prurality() default AbstractDocument.FieldPrurality.SINGLE;
    double IndexTimeBoost() default 1.0;
    double QueryTimeBoost() default 1.0;
    boolean snippetSource() default false;
    boolean highlight() default false;
    boolean facet() default false;
}
