/*
 * Makes a single forward pass over the XML with a pull parser. Each container start tag creates a
 * block, and later slide and button tags attach to the most recent container of their kind.
 * Sliders that end up empty are then pruned before the result is returned.
 */
package unnamed;

import android.graphics.Color;
import android.util.Xml;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

import org.valrito.noorreader.store.model.DashboardEnums;

/**
 * The store dashboard read from its XML: under <dashboard>, in order, <collection title url/>,
 * <slider interval size> with <slide title image fullImage color scale/> children, and
 * <buttonbar color> with <button label url/> children. Other elements are skipped.
 */
public final class DashboardResult {
    public final ArrayList<DashboardBlock> blocks = new ArrayList<>();

    /**
     * Null for missing or malformed XML.
     */
    public static DashboardResult parse(String xml) {
        if (StringChecks.isEmpty(xml))
            return null;
        DashboardResult result = new DashboardResult();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // The latest container block; a slide or button attaches only when this is of the
            // matching kind, so a slide that follows a buttonbar is dropped.
            DashboardBlock block = null;
            // Only start tags are examined and end tags are never checked, so a slide anywhere
            // after its slider, even outside that element, still joins it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                String name = parser.getName();
                if (name.equals("collection")) {
                    CollectionBlock collection = new CollectionBlock();
                    collection.url = parser.getAttributeValue(null, "url");
                    block = collection;
                } else if (name.equals("slider")) {
                    SliderBlock slider = new SliderBlock();
                    String interval = parser.getAttributeValue(null, "interval");
                    // A non-numeric interval throws NumberFormatException, which makes the whole
                    // parse return null.
                    if (interval != null)
                        slider.interval = Integer.parseInt(interval);
                    String size = parser.getAttributeValue(null, "size");
                    // The name is upper-cased before lookup, so size="large" looks for the
                    // constant LARGE; a name with no matching constant throws and parse returns
                    // null.
                    if (size != null)
                        slider.size = DashboardEnums.Size.valueOf(size.toUpperCase());
                    block = slider;
                } else if (name.equals("buttonbar")) {
                    ButtonBarBlock bar = new ButtonBarBlock();
                    bar.backgroundColor = color(parser.getAttributeValue(null, "color"));
                    block = bar;
                } else if (name.equals("slide") && block instanceof SliderBlock) {
                    SliderData slide = new SliderData();
                    slide.title = parser.getAttributeValue(null, "title");
                    slide.imageUrl = parser.getAttributeValue(null, "image");
                    slide.fullImageUrl = parser.getAttributeValue(null, "fullImage");
                    slide.backgroundColor = color(parser.getAttributeValue(null, "color"));
                    String scale = parser.getAttributeValue(null, "scale");
                    // Without a scale attribute the slide uses CENTER_CROP; scale="fit_xy" becomes
                    // FIT_XY.
                    slide.scaleType = scale == null ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.valueOf(scale.toUpperCase());
                    ((SliderBlock) block).items.add(slide);
                    // Skips the title and add step below, so slides and buttons become children,
                    // never blocks of their own.
                    continue;
                } else if (name.equals("button") && block instanceof ButtonBarBlock) {
                    ((ButtonBarBlock) block).buttons.add(new SubscriptionItem(
                            parser.getAttributeValue(null, "label"), parser.getAttributeValue(null, "url")));
                    continue;
                } else {
                    // Any other element is ignored, including a slide or button with no matching
                    // container before it.
                    continue;
                }
                // Reached only for collection, slider and buttonbar; each takes its title
                // attribute (null if absent) and joins the list at its start tag, before its
                // children are read.
                block.title = parser.getAttributeValue(null, "title");
                result.blocks.add(block);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parsing or attribute error discards every block read so far.
            return null;
        }
        // a slider shows at least one slide
        for (int i = result.blocks.size() - 1; i >= 0; i--)
            if (result.blocks.get(i) instanceof SliderBlock && ((SliderBlock) result.blocks.get(i)).items.isEmpty())
                result.blocks.remove(i);
        return result;
    }

    /**
     * A missing colour becomes transparent; a value Color.parseColor rejects, such as "red1",
     * throws and makes parse return null.
     */
    private static int color(String value) {
        return value == null ? Color.TRANSPARENT : Color.parseColor(value);
    }
}
