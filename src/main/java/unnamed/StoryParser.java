/*
 * Turns story markup into styled text. parseStory builds a ContentParser, resets it and lets
 * TagSoup, with its HTML schema, stream SAX events into it. startElement appends line breaks,
 * dividers and images and leaves a zero-width TagInfo marker at the current end. endElement takes
 * the marker that starts latest, removes it, and turns the text from there to the end into style,
 * story, paragraph, heading, link or separator spans. characters collapses whitespace and rewrites
 * characters by the option flags, carrying the running text direction from one run to the next;
 * everything lands in one SpannableStringBuilder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.text.style.LineBackgroundSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.valrito.nbk.domain.Story;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public final class StoryParser implements StoryBuilder {

    public final class ContentParser implements ContentHandler {

        /**
         * Indexed by a heading's level attribute: level 0 scales by 1.2, 1 by 1.15, 2 and 3 by
         * 1.1, and levels 4 to 10 keep normal size; any other level throws and is caught, so no
         * size span is set.
         */
        public final float[] headingScales = {1.2f, 1.15f, 1.1f, 1.1f, 1.0f,
                1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f};
        public Story currentStory;
        public Parser xmlReader;
        public SpannableStringBuilder text;
        /**
         * Holds the direction of the last kept character with a non-zero direction; reset to
         * options.value on each line break and at the start of each parse.
         */
        public DirectionState state;
        /**
         * value gives the starting direction, and weight holds flags: bit 1 strips non-spacing
         * marks, bit 2 localizes digits.
         */
        public SortDirection options;
        public StoryBuilder.ImageSource imageSource;
        public StringReader reader;
        /**
         * Raised by 65536, one Spanned priority step, before each prioritized span, so spans set
         * later get a higher priority.
         */
        public int spanPriority;

        /**
         * Counts open footnote and p elements. A p starts a new line and is counted only when the
         * count is zero, and endElement lowers the count for every p and for a footnote closing at
         * count one.
         */
        public int footnoteDepth;

        public ContentParser(String content, SortDirection options, LocalImageSource imageSource) {
            HTMLSchema schema = new HTMLSchema();
            this.reader = new StringReader(content);
            this.options = options;
            this.imageSource = imageSource;
            this.xmlReader = new Parser();
            this.text = new SpannableStringBuilder();
            this.state = new DirectionState();
            try {
                // The HTML schema is set through TagSoup's schema property; either SAX exception
                // is rethrown unchecked.
                this.xmlReader.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", schema);
            } catch (SAXNotRecognizedException e) {
                throw new RuntimeException(e);
            } catch (SAXNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void setDocumentLocator(Locator locator) {
        }

        @Override
        public void startDocument() {
        }

        @Override
        public void endDocument() {
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) {
        }

        @Override
        public void skippedEntity(String name) {
        }

        @Override
        public void processingInstruction(String target, String data) {
        }

        /**
         * Appends a newline only when the text is non-empty and does not already end in one; for
         * example, "ab" becomes "ab\n", while "" and "ab\n" stay as they are. It also resets the
         * running direction to the base direction.
         */
        public final void ensureLineBreak() {
            this.state.direction = this.options.value;
            int length = this.text.length();
            if (length < 1 || this.text.charAt(length - 1) != '\n') {
                if (length != 0) {
                    this.text.append("\n");
                }
            }
        }

        @Override
        public void endPrefixMapping(String prefix) {
        }

        @Override
        public void characters(char[] chars, int start, int count) {
            // Collapse runs of spaces and line breaks into a single space
            StringBuilder collapsed = new StringBuilder(count);
            for (int index = 0; index < count; index++) {
                char current = chars[index + start];
                if (current != ' ' && current != '\n') {
                    collapsed.append(current);
                } else {
                    int length = collapsed.length();
                    // At the start of a run, the previous character comes from the output, and
                    // empty output counts as a newline, so leading whitespace is dropped; after
                    // "x", the run "  a \n b" becomes " a b". Tabs and other whitespace are kept.
                    char previous = length != 0 ? collapsed.charAt(length - 1)
                            : this.text.length() == 0 ? '\n' : this.text.charAt(this.text.length() - 1);
                    if (!(previous == ' ' || previous == '\n')) {
                        collapsed.append(' ');
                    }
                }
            }
            SpannableStringBuilder output = this.text;
            String content = collapsed.toString();
            int flags = this.options.weight;
            DirectionState directionState = this.state;
            boolean stripMarks = (flags & 1) > 0;
            boolean localizeDigits = (flags & 2) > 0;
            // Starts from the direction carried over from earlier text or, if that is zero, from
            // BidiClassifier's direction for this whole run.
            int direction = Integer.valueOf(directionState.direction) != 0 ? Integer.valueOf(directionState.direction) : BidiClassifier.getDirection(content);
            int contentLength = content.length();
            StringBuilder converted = new StringBuilder(content.length());
            for (int index = 0; index < contentLength; index++) {
                char ch = content.charAt(index);
                // These two characters are dropped whatever the flags say, and neither they nor
                // stripped marks change the running direction.
                if (ch != '\u0656' && ch != '\u0670') {
                    // Type 6 is Character.NON_SPACING_MARK
                    if (!stripMarks || Character.getType(ch) != Character.NON_SPACING_MARK) {
                        if (ch == '\u200f') {
                            ch = 8204;
                        } else if (localizeDigits && direction == -1) {
                            // Digits change only while the running direction is -1, and that
                            // direction updates after every kept character, so a digit after a
                            // character of direction -1 is converted: '5' (53) becomes 1637.
                            if ((ch >= '0' && ch <= '9' ? 1 : 0) != 0) {
                                // ASCII digit to Arabic-Indic digit
                                ch = (char) (ch + 1584);
                            }
                        }
                        converted.append(ch);
                        int charDirection = BidiClassifier.getCharDirection(ch);
                        if (charDirection != 0) {
                            direction = charDirection;
                        }
                    }
                }
            }
            // Saving the direction lets the next run of text start from where this one ended.
            directionState.direction = direction;
            output.append(converted.toString());
        }

        @Override
        public void ignorableWhitespace(char[] chars, int start, int count) {
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            String lowerCase = localName.toLowerCase();
            // The story set here stays current until another section element opens, and endElement
            // tags closed sections and paragraphs with it.
            if (lowerCase.equals("maintext")) {
                this.currentStory = Story.MainText;
            } else if (lowerCase.equals("footnotes")) {
                this.currentStory = Story.Footnote;
            } else if (lowerCase.equals("taliqe")) {
                this.currentStory = Story.Taliqe;
            }
            if (lowerCase.equals("page")) {
                String value = attributes.getValue("number");
                PageSpan pageSpan = new PageSpan(value);
                // A zero-width point at the current end records the number attribute, which is
                // null when the attribute is absent.
                this.text.setSpan(pageSpan, this.text.length(), this.text.length(), Spanned.SPAN_MARK_MARK);
            } else if (lowerCase.equals("footnotes") || lowerCase.equals("taliqe")) {
                // The divider gets its own line: a break before it, a zero-width space carrying
                // the DividerSpan, then another break.
                ensureLineBreak();
                int length = this.text.length();
                this.text.append("\u200b");
                this.text.setSpan(new DividerSpan(), length, this.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ensureLineBreak();
            } else if (lowerCase.equals("footnote")) {
                ensureLineBreak();
                this.footnoteDepth++;
            } else if (lowerCase.equals("p") && this.footnoteDepth == 0) {
                ensureLineBreak();
                this.footnoteDepth++;
            } else if (lowerCase.equals("br")) {
                ensureLineBreak();
            }
            int tagStart = this.text.length();
            // Every element gets this marker, placed after any breaks just added, so the element's
            // range in endElement starts after them.
            this.text.setSpan(new TagInfo(lowerCase, attributes), tagStart, tagStart, Spanned.SPAN_MARK_MARK);
            if (lowerCase.equals("img")) {
                // The image file is the src value plus .jpg, inside the Image folder of the image
                // source's directory.
                String imageName = attributes.getValue("", "src") + ".jpg";
                StoryBuilder.ImageSource source = this.imageSource;
                Drawable drawable = null;
                if (source != null) {
                    String absolutePath = ((LocalImageSource) source).directory.getAbsolutePath();
                    String separator = File.separator;
                    String imagePath = absolutePath + separator + "Image" + separator + imageName;
                    Display defaultDisplay = ((WindowManager) ReaderApp.appContext.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    defaultDisplay.getMetrics(metrics);
                    try {
                        Bitmap bitmap;
                        if (new File(imagePath).exists()) {
                            // If decoding returns null, getWidth below throws, and the catch
                            // leaves drawable null, so only a space is appended.
                            bitmap = BitmapFactory.decodeFile(imagePath);
                        } else {
                            bitmap = BitmapFactory.decodeResource(ReaderApp.appContext.getResources(),
                                    R.drawable.book_image_not_found);
                        }
                        // Fit to 80% of the screen width, never above the display density
                        float scale = metrics.widthPixels * 0.8f / bitmap.getWidth();
                        float density = metrics.density;
                        // For example, on a 1080-pixel-wide screen of density 3, a 400-pixel image
                        // scales by 2.16 to 864 pixels, while a 200-pixel image would scale by
                        // 4.32, is capped at 3, and ends up 600 pixels wide.
                        if (scale > density) {
                            scale = density;
                        }
                        drawable = new BitmapDrawable(ReaderApp.appContext.getResources(), bitmap);
                        drawable.setBounds(0, 0, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                int imageStart = this.text.length();
                this.text.append(" ");
                if (drawable != null) {
                    this.text.append("\n");
                    this.text.setSpan(new ImageSpan(drawable), imageStart, this.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), imageStart, this.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder builder = this.text;
                    URLSpan urlSpan = new URLSpan("image://" + imageName);
                    int imageEnd = this.text.length();
                    this.spanPriority = this.spanPriority + 65536;
                    builder.setSpan(urlSpan, imageStart, imageEnd, this.spanPriority | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.text.append("\n");
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Create a span for the entire tag
            int alignOpposite = 1;
            String lowerCase = localName.toLowerCase();
            SpannableStringBuilder builder = this.text;
            // The marker with the latest start stands for the innermost open element, since each
            // element's marker is placed at the end of the text when it opens.
            TagInfo[] tagInfoArr = builder.getSpans(0, builder.length(), TagInfo.class);
            TagInfo tagInfo = null;
            if (tagInfoArr.length != 0) {
                Arrays.sort(tagInfoArr, new SpanStartComparator(this.text));
                tagInfo = tagInfoArr[tagInfoArr.length - 1];
            }
            int spanStart = this.text.getSpanStart(tagInfo);
            this.text.removeSpan(tagInfo);
            int length = this.text.length();
            boolean nonEmpty = spanStart != length;
            // Styling applies only when that marker names the closing tag and covers some text.
            if (tagInfo.tagName.equalsIgnoreCase(lowerCase) & nonEmpty) {
                int priority = this.spanPriority + 65536;
                this.spanPriority = priority;
                int spanFlags = priority | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
                // For format elements, the class attribute is tried as the style key first; the
                // tag name is used when there is no class or the registry returns false.
                String value = lowerCase.equalsIgnoreCase("format") ? tagInfo.attributes.getValue("class") : null;
                if (value == null || !SpanStyleRegistry.getInstance().applySpan(this.text, value, spanStart, length, spanFlags)) {
                    SpanStyleRegistry.getInstance().applySpan(this.text, lowerCase, spanStart, length, spanFlags);
                }
            }

            // End of Span
            if (lowerCase.equals("maintext") || lowerCase.equals("footnotes") || lowerCase.equals("taliqe")) {
                // Inclusive-exclusive is used only while the whole text is empty, because
                // SpannableStringBuilder rejects a zero-length exclusive-exclusive span.
                this.text.setSpan(new StorySpan(this.currentStory), spanStart, length, length > 0 ? Spanned.SPAN_EXCLUSIVE_EXCLUSIVE : Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (lowerCase.equals("p") || (lowerCase.equals("footnote") && this.footnoteDepth == 1)) {
                this.footnoteDepth--;
                this.text.setSpan(new FootnoteSpan(this.currentStory), spanStart, length, length > 0 ? Spanned.SPAN_EXCLUSIVE_EXCLUSIVE : Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // The paragraph is aligned to the opposite side only when its own text has
                // direction 0 and the base direction is -1.
                if (BidiClassifier.getDirection(this.text.subSequence(spanStart, length)) != 0 || this.options.value != -1) {
                    alignOpposite = 0;
                }
                if (alignOpposite != 0) {
                    this.text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), spanStart, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (lowerCase.equals("heading")) {
                try {
                    // A missing, non-numeric or out-of-range level throws before the priority is
                    // raised, and the heading gets no size span.
                    this.text.setSpan(new RelativeSizeSpan(this.headingScales[Integer.parseInt(tagInfo.attributes.getValue("level"))]), spanStart, length, (this.spanPriority += 65536) | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception ignored) {
                }
            } else if (lowerCase.equals("lfootnote")) {
                SpannableStringBuilder noteText = this.text;
                noteText.replace(spanStart, length, noteText.subSequence(spanStart, length));
                SpannableStringBuilder linkText = this.text;
                linkText.setSpan(new URLSpan("footnote://" + tagInfo.attributes.getValue("noteid")), spanStart, linkText.length(), (this.spanPriority += 65536) | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (lowerCase.equals("mnote")) {
                SpannableStringBuilder noteText = this.text;
                // The range is replaced by its own text plus a trailing space.
                noteText.replace(spanStart, length, noteText.subSequence(spanStart, length) + " ");
            } else if (lowerCase.equals("poem")) {
                this.text.append("\n");
            } else if (lowerCase.equals("gap")) {
                this.text.append(" ");
                // The single space appended here is drawn as the SeparatorSpan's marker.
                this.text.setSpan(new SeparatorSpan(), length, this.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }


        /**
         * Zero-width marker left by startElement; endElement reads its tag name and attributes and
         * then removes it.
         */
        public final class TagInfo {

            public final String tagName;
            public final Attributes attributes;

            public TagInfo(String tagName, Attributes attributes) {
                this.tagName = tagName;
                this.attributes = attributes;
            }
        }

        /**
         * Draws a half-pixel line from the middle of the line box to its right edge at the
         * baseline, choosing the colour from the display mode on every draw.
         */
        public final class DividerSpan implements LineBackgroundSpan {

            @Override
            public final void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNumber) {
                Paint linePaint = new Paint();
                Configuration config = Configuration.getInstance();
                int colorId;
                if (config.getDisplayMode() == Configuration.DisplayMode.NIGHT) {
                    colorId = R.color.divider_line_color_dark;
                } else {
                    colorId = R.color.secondary_text_color_light;
                }
                linePaint.setColor(ContextCompat.getColor(config.context, colorId));
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(0.5f);
                canvas.drawLine(right / 2, baseline, right, baseline + 0.5f, linePaint);
            }
        }

        /**
         * Takes the width of its marker text and draws that marker in place of the text it covers.
         */
        public final class SeparatorSpan extends ReplacementSpan {

            public String marker = " *** ";

            @Override
            public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
                return (int) paint.measureText(this.marker, 0, this.marker.length());
            }

            @Override
            public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                canvas.drawText(this.marker, 0, this.marker.length(), x, y, paint);
            }
        }
    }

    /**
     * Marks a paragraph or footnote range with the story it was read in.
     */
    public static final class FootnoteSpan {

        public Story story;

        public FootnoteSpan(Story story) {
            this.story = story;
        }
    }

    /**
     * Marks the whole range of a main text, footnotes or taliqe section.
     */
    public static final class StorySpan {

        public Story story;

        public StorySpan(Story story) {
            this.story = story;
        }
    }

    /**
     * Zero-width mark at the point where a page starts, holding its number as given in the markup.
     */
    public static final class PageSpan {

        public String pageNumber;

        public PageSpan(String pageNumber) {
            this.pageNumber = pageNumber;
        }
    }


    public StoryParser(Context context) {
    }

    /**
     * Parses the XML content and returns it as styled text.
     *
     * @param content     the XML content.
     * @param options     parsing options
     * @param imageSource the image source used in parsing.
     * @return the styled content.
     */
    @Override
    public final SpannableStringBuilder parseStory(String content, SortDirection options, LocalImageSource imageSource) {
        // A fresh parser per call keeps text, counters and direction from carrying over between
        // stories.
        ContentParser parser = new ContentParser(content, options, imageSource);
        parser.xmlReader.setContentHandler(parser);
        try {
            // Reset before parsing, so each run starts with empty text, zero counters, the base
            // direction and the main text story.
            parser.text.clear();
            parser.footnoteDepth = 0;
            parser.spanPriority = 0;
            parser.state.direction = parser.options.value;
            parser.currentStory = Story.MainText;
            parser.xmlReader.parse(new InputSource(parser.reader));
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }

        final int length = parser.text.length();
        // Only one trailing newline is removed; for example, "a\n" is returned as "a".
        if (length >= 1 && parser.text.charAt(length - 1) == '\n') {
            parser.text.delete(length - 1, length);
        }
        return parser.text;
    }
}
