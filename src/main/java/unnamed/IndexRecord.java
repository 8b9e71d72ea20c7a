package unnamed;

import java.util.AbstractCollection;

import org.valrito.nse.common.Document.AbstractField;

/**
 * Something that can be added to an index: the fields it is made of.
 */
public interface IndexRecord {
    AbstractCollection<AbstractField> getFields();
}
