/*
 * JSON form of one node in a view hierarchy tree, with position, size, alpha, visibility and
 * naming fields plus nested children. The Deserializer reads known keys into fields, reads
 * children with itself and keeps any other key in extraFields. serialize writes the non-null
 * fields back in a fixed order followed by those extra entries, so unknown keys survive a read and
 * write cycle.
 */
package unnamed;

import io.sentry.vendor.gson.stream.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ViewHierarchyNode implements JsonSerializable {
    public Double alpha;
    public List<ViewHierarchyNode> children;
    /**
     * Null unless deserialization met at least one unrecognised key.
     */
    public Map<String, Object> extraFields;
    public Double height;
    public String identifier;
    public String renderingSystem;
    public String tag;
    public String type;
    public String visibility;
    public Double width;
    public Double x;
    public Double y;

    public static final class Deserializer implements JsonDeserializer {
        @Override
        public final Object deserialize(JsonReader jsonReader, Logger2 logger) {
            ViewHierarchyNode viewHierarchyNode = new ViewHierarchyNode();
            HashMap<String, Object> map = null;
            // Keys are read until the next token is not a name, which ends the object.
            jsonReader.beginObject();
            while (jsonReader.peek() == JsonToken.NAME) {
                String name = jsonReader.nextName();
                // Throws NullPointerException on a null name before the switch.
                name.getClass();
                switch (name) {
                    case "width":
                        viewHierarchyNode.width = jsonReader.nextDoubleOrNull();
                        break;
                    case "tag":
                        viewHierarchyNode.tag = jsonReader.nextStringOrNull();
                        break;
                    case "x":
                        viewHierarchyNode.x = jsonReader.nextDoubleOrNull();
                        break;
                    case "type":
                        viewHierarchyNode.type = jsonReader.nextStringOrNull();
                        break;
                    case "y":
                        viewHierarchyNode.y = jsonReader.nextDoubleOrNull();
                        break;
                    case "identifier":
                        viewHierarchyNode.identifier = jsonReader.nextStringOrNull();
                        break;
                    case "visibility":
                        viewHierarchyNode.visibility = jsonReader.nextStringOrNull();
                        break;
                    case "rendering_system":
                        viewHierarchyNode.renderingSystem = jsonReader.nextStringOrNull();
                        break;
                    case "alpha":
                        viewHierarchyNode.alpha = jsonReader.nextDoubleOrNull();
                        break;
                    case "height":
                        viewHierarchyNode.height = jsonReader.nextDoubleOrNull();
                        break;
                    case "children":
                        // Each child object is read by this same deserializer, so children of
                        // children are handled the same way.
                        viewHierarchyNode.children = jsonReader.nextListOrNull(logger, this);
                        break;
                    default:
                        // The map is created on the first unknown key; for input with width 10 and
                        // an extra key foo, width becomes 10.0 and foo is the only extraFields
                        // entry.
                        if (map == null) {
                            map = new HashMap<>();
                        }
                        jsonReader.nextUnknown(logger, map, name);
                        break;
                }
            }
            jsonReader.endObject();
            // Assigned after endObject, so a node with no unknown keys keeps null rather than an
            // empty map.
            viewHierarchyNode.extraFields = map;
            return viewHierarchyNode;
        }
    }

    @Override
    public final void serialize(JsonWriter jsonWriter, Logger2 logger) throws IOException {
        jsonWriter.beginObject();
        // Each known field is written only when non-null, in this order: rendering_system, type,
        // identifier, tag, width, height, x, y, visibility, alpha, children.
        if (this.renderingSystem != null) {
            jsonWriter.name("rendering_system");
            jsonWriter.value(this.renderingSystem);
        }
        if (this.type != null) {
            jsonWriter.name("type");
            jsonWriter.value(this.type);
        }
        if (this.identifier != null) {
            jsonWriter.name("identifier");
            jsonWriter.value(this.identifier);
        }
        if (this.tag != null) {
            jsonWriter.name("tag");
            jsonWriter.value(this.tag);
        }
        if (this.width != null) {
            jsonWriter.name("width");
            jsonWriter.value(this.width);
        }
        if (this.height != null) {
            jsonWriter.name("height");
            jsonWriter.value(this.height);
        }
        if (this.x != null) {
            jsonWriter.name("x");
            jsonWriter.value(this.x);
        }
        if (this.y != null) {
            jsonWriter.name("y");
            jsonWriter.value(this.y);
        }
        if (this.visibility != null) {
            jsonWriter.name("visibility");
            jsonWriter.value(this.visibility);
        }
        if (this.alpha != null) {
            jsonWriter.name("alpha");
            jsonWriter.value(this.alpha);
        }
        List<ViewHierarchyNode> list = this.children;
        // An empty children list is omitted like a null one, so reading the output back gives null
        // children.
        if (list != null && !list.isEmpty()) {
            jsonWriter.name("children");
            jsonWriter.value(logger, this.children);
        }
        Map<String, Object> map = this.extraFields;
        if (map != null) {
            // Extra entries follow the known keys, one per map key, through JsonFields.writeEntry.
            for (String key : map.keySet()) {
                JsonFields.writeEntry(this.extraFields, key, jsonWriter, key, logger);
            }
        }
        jsonWriter.endObject();
    }
}
