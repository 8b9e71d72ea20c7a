/*
 * Builds the toolbar shown for a text selection: a row of colour swatches, a delete button, a
 * comment button with an edit field and positive and negative buttons, and a translate button.
 * Actions are forwarded to one ColorClickListener set through setOnColorChangeListener; swatch
 * taps reach it through SwatchClickListener and the keyboard's done key through
 * ToolbarEditorActionListener. The chosen colour is held in selectedColor and mirrored by at most
 * one swatch drawing a ring, kept in step by setSelectedColor or by a swatch click. Both of those
 * also show the delete button when a colour is set and hide it when it is cleared.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.library.model.Comment;

import unnamed.CommentClickListener;
import unnamed.TranslateClickListener;

public class SelectionToolbarView extends LinearLayout {

    // handler for button, comment, translate, color and delete actions
    public interface ColorClickListener {

        void onButtonClick(int whichButton);

        void onTranslateClick();

        void onCommentClick();

        void onColorSelected(final Comment.Color color);

        void onDeleteClick();
    }

    /**
     * One swatch per Comment.Color, keyed by colour so setSelectedColor can find the ring to move;
     * looking up null finds none.
     */
    public HashMap<Comment.Color, ColorSwatch> swatches;
    public LinearLayout colorsContainer;
    /**
     * Written both by setSelectedColor and directly by SwatchClickListener.
     */
    public Comment.Color selectedColor;
    /**
     * May be null; only the delete button checks for that, so the positive, negative and done
     * actions need it set before they fire.
     */
    public ColorClickListener colorClickListener;
    public ImageButton deleteButton;

    /**
     * Same value as the 0 that buttonClickListener reports for a view that is neither the positive
     * nor the negative button.
     */
    public static final int DEFAULT_ACTION = 0;

    //ui
    public TextInputEditText commentEdit;

    public SelectionToolbarView(Context context) {
        super(context);
        initView(context);
    }

    public SelectionToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Clears every swatch before marking the given one, so at most one ring is drawn whatever was
     * selected before.
     */
    private void setViewSelected(ColorSwatch View) {
        for (Map.Entry<Comment.Color, ColorSwatch> e : swatches.entrySet()) {
            e.getValue().setSelected(false);
        }
        View.setSelected(true);
    }

    // gives SwatchClickListener access to setViewSelected
    public static void selectSwatch(SelectionToolbarView view, ColorSwatch swatch) {
        view.setViewSelected(swatch);
    }

    public final void initView(Context context) {
        setOrientation(HORIZONTAL);
        // Inflating into this view makes the layout's children its own, so the findViewById calls
        // below search them.
        inflate(context, R.layout.palette_layout, this);

        // Starts hidden until a caller shows it.
        setVisibility(GONE);
        colorsContainer = findViewById(R.id.colors_container);
        Comment.Color[] colors = Comment.Color.values();
        swatches = new HashMap<Comment.Color, ColorSwatch>(colors.length);

        for (final Comment.Color color : colors) {
            // Each swatch paints from the colour's int value, saturated at draw time, and all are
            // square at icon_size_normal with an even margin on every side.
            final ColorSwatch swatch = new ColorSwatch(getContext(), color.getValue());
            int size = getResources().getDimensionPixelSize(R.dimen.icon_size_normal);
            int padding = getResources().getDimensionPixelSize(R.dimen.item_padding_small);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(padding, padding, padding, padding);
            swatch.setLayoutParams(lp);
            swatch.setOnClickListener(new SwatchClickListener(this, color, swatch));
            swatches.put(color, swatch);
            colorsContainer.addView(swatch);
        }

        deleteButton = findViewById(R.id.btn_delete_comment);

        // SRC_ATOP paints the grey only over the icon's opaque pixels, keeping its shape.
        deleteButton.setColorFilter(ContextCompat.getColor(ReaderApp.appContext, R.color.button_grey_color), PorterDuff.Mode.SRC_ATOP);
        deleteButton.setOnClickListener(view -> {
            if (colorClickListener != null) {
                colorClickListener.onDeleteClick();
            }
        });

        // The comment field starts hidden; the comment button's listener is handed this view to
        // work on.
        getCommentLayout().setVisibility(View.GONE);
        ImageButton commentButton = findViewById(R.id.btn_comment);
        commentButton.setColorFilter(ContextCompat.getColor(ReaderApp.appContext, R.color.button_grey_color), PorterDuff.Mode.SRC_ATOP);
        commentButton.setVisibility(VISIBLE);

        commentButton.setOnClickListener(new CommentClickListener(this));

        commentEdit = findViewById(R.id.comment_edit);
        // handle the done button on the keyboard
        commentEdit.setOnEditorActionListener(new ToolbarEditorActionListener(this));

        // Both action buttons share buttonClickListener; as a field initialiser it is assigned
        // before the constructor body calls initView, so it is already non-null here.
        findActionButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(buttonClickListener);

        findActionButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(buttonClickListener);

        final View translate = findViewById(R.id.btn_translate);
        translate.setOnClickListener(new TranslateClickListener(this));
    }

    /**
     * add text style font - comment field and action buttons
     */
    public void setTypeface(Typeface typeface) {
        commentEdit.setTypeface(typeface);
        findActionButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeface);

        findActionButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeface);
    }

    /**
     * Maps a DialogInterface button constant to its view; any other value gives null.
     */
    public final Button findActionButton(final int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return findViewById(R.id.positive_btn);
            case DialogInterface.BUTTON_NEGATIVE:
                return findViewById(R.id.negative_btn);
            default:
                return null;
        }
    }

    /**
     * Turns the clicked view's id back into BUTTON_POSITIVE or BUTTON_NEGATIVE; an unknown id
     * leaves 0.
     */
    public View.OnClickListener buttonClickListener = view -> {
        int whichButton = 0;
        switch (view.getId()) {
            case R.id.positive_btn:
                whichButton = DialogInterface.BUTTON_POSITIVE;
                break;
            case R.id.negative_btn:
                whichButton = DialogInterface.BUTTON_NEGATIVE;
                break;
        }
        colorClickListener.onButtonClick(whichButton);
    };

    public void setSelectedColor(Comment.Color color) {
        // A repeat of the current colour skips the swatch work but still sets the delete button
        // below. Passing null deselects the old swatch and, finding no swatch for null, leaves
        // none ringed.
        if (color != selectedColor) {
            ColorSwatch swatch = swatches.get(getSelectedColor());
            if (swatch != null) {
                swatch.setSelected(false);
            }

            selectedColor = color;
            swatch = swatches.get(selectedColor);
            if (swatch != null) {
                setViewSelected(swatch);
            }
        }
        // The delete button follows the requested colour: hidden for null, shown for any colour.
        deleteButton.setVisibility(color == null ? GONE : VISIBLE);
    }

    public Comment.Color getSelectedColor() {
        return selectedColor;
    }

    public CharSequence getText() {
        return commentEdit.getText();
    }

    public void setOnColorChangeListener(ColorClickListener colorClickListener) {
        this.colorClickListener = colorClickListener;
    }

    public View getCommentLayout() {
        return findViewById(R.id.comment_rl);
    }

    public View getDictionaryIcon() {
        return findViewById(R.id.btn_translate);
    }

    /**
     * Circular colour chip whose selection ring is drawn from its own selected field.
     */
    public final class ColorSwatch extends View {

        public int color;
        public boolean selected;
        public Paint fillPaint;
        public Paint strokePaint;

        public ColorSwatch(Context context, int color) {
            super(context);
            selected = false;
            this.color = color;
        }

        @Override
        public final void onDraw(Canvas canvas) {

            super.onDraw(canvas);
            // Saturation is multiplied by 2.5 and HSVToColor pins it to the 0 to 1 range, so a
            // pale 0.2 becomes 0.5 while 0.5 becomes 1.0.
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[1] *= 2.5f;
            int saturatedColor = Color.HSVToColor(hsv);

            // Both paints are created on the first draw and reused; later draws do not update
            // their colour.
            if (fillPaint == null) {
                fillPaint = new Paint();
                fillPaint.setColor(saturatedColor);
                fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                fillPaint.setAntiAlias(true);
            }
            if (strokePaint == null) {
                strokePaint = new Paint();
                strokePaint.setColor(saturatedColor);
                strokePaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.border_width_thick));
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setAntiAlias(true);
            }
            if (selected) {
                // Radii scale with the height: a 40 px swatch centred at 20,20 gets a ring of
                // radius 18 around a fill of radius 15.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getHeight() * 18) / 40, strokePaint);
            }
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getHeight() * 15) / 40, fillPaint);
        }

        @Override
        public final void setSelected(boolean isSelect) {
            // Stored in this field rather than the base View's selected state, which this override
            // leaves unchanged; invalidate schedules onDraw to show or hide the ring.
            this.selected = isSelect;
            invalidate();
        }
    }
}
