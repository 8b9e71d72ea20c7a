/*
 * Palette for highlights: one colored circle for each Comment.Color value plus a delete button,
 * hidden until a caller shows it. init inflates the layout, builds the circles in enum order,
 * preselects the first color and hides the delete button. Tapping a circle moves the single
 * selection mark to it and, when a listener is set, records the color and reports it. The delete
 * button forwards to onDeleteHighlight. selectedColor is shared by taps, setSelectedColor and
 * getSelectedColor.
 */
package org.valrito.noorreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.valrito.noorreader.R;
import org.valrito.noorreader.library.Comment;

public class PaletteView extends FrameLayout {

    private LinearLayout colorsContainer;
    private ImageButton deleteButton;
    /**
     * Maps each color to its circle, for lookup by color and for clearing every selection mark.
     */
    private HashMap<Comment.Color, ColorCircleView> colorViews;
    private OnColorChangeListener colorChangeListener;
    private Comment.Color selectedColor;

    public PaletteView(Context context) {
        super(context);
        init(context);
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.palette_layout, this);
        // Starts GONE; callers must make the palette visible.
        setVisibility(GONE);
        colorsContainer = findViewById(R.id.colors_container);
        addColorViews();
        deleteButton = findViewById(R.id.btn_delete_highlight);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorChangeListener != null)
                    colorChangeListener.onDeleteHighlight();
            }
        });
        setDeleteButtonVisible(false);
    }

    private void addColorViews() {
        Comment.Color[] colors = Comment.Color.values();
        colorViews = new HashMap<Comment.Color, ColorCircleView>(colors.length);
        for (Comment.Color color : colors) {
            ColorCircleView colorView = createColorView(color);
            colorViews.put(color, colorView);
            colorsContainer.addView(colorView);
        }
        // Guards an empty enum, which would leave selectedColor null.
        if (colors.length > 0)
            setSelectedColor(colors[0]);
    }

    private ColorCircleView createColorView(final Comment.Color color) {
        // Color.parseColor throws IllegalArgumentException if a color's value string cannot be
        // parsed.
        final int fillColor = Color.parseColor(color.getValue());
        final ColorCircleView colorCircle = new ColorCircleView(getContext(), fillColor, Color.WHITE);
        // Sizes are raw pixels, not density-scaled: 100 by 100, with margins of 10 left, 15 top
        // and 10 right.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(100, 100);
        param.setMargins(10, 15, 10, 0);
        colorCircle.setLayoutParams(param);
        colorCircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorChangeListener != null) {
                    selectedColor = color;
                    colorChangeListener.onColorSelected(color);
                }
                setViewSelected(colorCircle);
            }
        });
        return colorCircle;
    }

    /**
     * Clears every circle before marking one, so at most one circle is drawn as selected.
     */
    private void setViewSelected(ColorCircleView colorCircle){
        for (Map.Entry<Comment.Color, ColorCircleView> entry : colorViews.entrySet()) {
            entry.getValue().setSelected(false);
        }
        colorCircle.setSelected(true);
    }

    public void setDeleteButtonVisible(boolean visible) {
        if (visible)
            deleteButton.setVisibility(VISIBLE);
        else
            deleteButton.setVisibility(GONE);
    }

    public void setOnColorChangeListener(OnColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    public interface OnColorChangeListener {
        public void onColorSelected(Comment.Color color);

        public void onDeleteHighlight();
    }

    public Comment.Color getSelectedColor() {
        return selectedColor;
    }

    /**
     * Stores any color, but the circle is marked only when it is in the map. The listener is not
     * notified.
     */
    public void setSelectedColor(Comment.Color color) {
        this.selectedColor = color;
        if (colorViews.containsKey(color))
            setViewSelected(colorViews.get(color));
    }

    /**
     * Draws a filled circle, plus an outline ring in the stroke color while selected.
     */
    class ColorCircleView extends View {

        private int fillColor, strokeColor;
        private boolean selected = false;
        private Paint fillPaint, strokePaint;

        public ColorCircleView(Context context, int fillColor, int strokeColor) {
            super(context);
            this.fillColor = fillColor;
            this.strokeColor = strokeColor;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Paints are built on the first draw and reused afterwards.
            if (fillPaint == null) {
                fillPaint = new Paint();
                fillPaint.setColor(fillColor);
                fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                fillPaint.setAntiAlias(true);
            }
            if (strokePaint == null) {
                strokePaint = new Paint();
                strokePaint.setColor(strokeColor);
                strokePaint.setStrokeWidth(5);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setAntiAlias(true);
            }
            if (selected) {
                // Example: height 100 gives a ring radius of 45 and a fill radius of 37, using
                // integer math on 1500 divided by 40.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() * 18 / 40, strokePaint);
            }
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() * 15 / 40, fillPaint);
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
            invalidate();
        }

    }
}
