/*
 * JSON-serializable record holding a source string plus any unrecognized fields. The nested
 * Deserializer reads an object, taking the source key and handing every other key to the reader's
 * unknown-field handling, which fills a map kept as extra. serialize writes source when set and
 * then each extra entry, so unknown fields survive a read followed by a write.
 */
package unnamed;

import io.sentry.vendor.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public final class SourceContext implements JsonWritable {

    public final String source;

    public Map<String, Object> extra;

    public SourceContext(final String source) {
        this.source = source;
    }

    public static final class Deserializer implements JsonValueDeserializer {

        public static SourceContext fromJson(final JsonValueReader reader, final Logger2 logger) {
            SourceContext sourceContext = null;
            reader.beginObject();

            String source = null;
            // Created only when the first unknown key appears, so extra stays null for objects
            // with just a source.
            ConcurrentHashMap<String, Object> unknown = null;
            // Loops while the next token is a field name, so it stops at the object's closing
            // brace.
            while (reader.peek() == JsonToken.NAME) {
                final String nextName = reader.nextName();
                switch (nextName) {
                    case "source":
                        source = reader.nextString();
                        break;
                    default:
                        if (unknown == null) {
                            unknown = new ConcurrentHashMap<>();
                        }
                        reader.readUnknown(logger, unknown, nextName);
                        break;
                }
            }
            // A missing source key leaves source null, which serialize then omits.
            sourceContext = new SourceContext(source);
            sourceContext.extra = unknown;
            reader.endObject();

            return sourceContext;
        }

        @Override
        public final Object deserialize(final JsonValueReader reader, final Logger2 logger) {
            return fromJson(reader, logger);
        }
    }

    @Override
    public void serialize(final JsonValueWriter writer, final Logger2 logger) throws IOException {
        writer.beginObject();

        if (source != null) {
            writer.name("source");
            writer.value(logger, source);
        }

        if (extra != null) {
            // Each extra entry is written under its own key after source, keeping the fields that
            // were read in.
            for (final String key : extra.keySet()) {
                JsonEntryWriter.write(extra, key, writer, key, logger);
            }
        }
        writer.endObject();
    }

}
