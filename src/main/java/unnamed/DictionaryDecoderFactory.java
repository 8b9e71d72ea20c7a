/*
 * Lazily created singleton that makes a new DictionaryDecoder for each document. The decoder uses
 * the document's "dictionary" extra data, read through coding.fromBytes with the app context.
 */
package unnamed;

import android.content.Context;

import org.valrito.coding;
import org.valrito.nbk.domain.Document;
import org.valrito.nbk.utils.Decoder;
import org.valrito.noorreader.app.ReaderApp;

public final class DictionaryDecoderFactory implements Document.DecoderFactory {

    public static DictionaryDecoderFactory instance;

    /**
     * Being synchronized, two threads calling at the same time don't each create an instance.
     */
    public static synchronized DictionaryDecoderFactory getInstance() {
        if (instance == null)
            instance = new DictionaryDecoderFactory();

        return instance;
    }

    @Override
    public Decoder newDecoder (final Document document) {
        final Context context = ReaderApp.appContext;
        coding dictionary = coding.fromBytes(document.getExtraData("dictionary"), context);

        return new DictionaryDecoder(dictionary);
    }
}
