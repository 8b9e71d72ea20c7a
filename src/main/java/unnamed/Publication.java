package unnamed;

import android.graphics.Bitmap;

import org.valrito.util.Language;

/**
 * What a published work shows of itself, whether a whole series (Book) or one document of it
 * (DocumentInfo).
 */
public interface Publication {

    String getTitle();

    /** The title as shown, which may differ from the catalogue title. */
    String getViewTitle();

    Language getLanguage();

    String getEdition();

    Creator getMainCreator();

    String getPublisher();

    Bitmap getCoverImage();
}
