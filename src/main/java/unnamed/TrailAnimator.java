package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Page-turn animation drawn by AnimatedImageView. The turning page's edge is at touchPoint.x and
 * folds over the line foldPoint.x = touchPoint.x / 2: left of the fold the page beneath (oldPage)
 * shows, between fold and edge the back of the flap, right of the edge the turning page (newPage).
 * Forward the edge runs from 0 to twice the width, backward the other way.
 */
public final class TrailAnimator {

    public static final class Vector2D {
        public float x, y;

        public Vector2D(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public final boolean advance;
    public float curlSpeed;
    public int shadowColor = Color.WHITE;
    public Bitmap oldPage, newPage;
    public volatile boolean stopped, running, prepared;
    public boolean hideWhenCompleted;
    public boolean maskEnabled = true;
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Rect pageBounds;
    public int frameWidth;
    public Vector2D touchPoint = new Vector2D(0, 0);
    public final Vector2D foldPoint = new Vector2D(0, 0);
    public final Vector2D topLeft = new Vector2D(0, 0), topRight = new Vector2D(0, 0),
            bottomRight = new Vector2D(0, 0), bottomLeft = new Vector2D(0, 0);

    public TrailAnimator(boolean advance) {
        this.advance = advance;
    }

    /** Width of the page bitmaps, 0 without any. */
    public int computeWidth() {
        Bitmap page = newPage != null ? newPage : oldPage;
        return page == null ? 0 : page.getWidth();
    }

    public int getWidth() {
        return frameWidth;
    }

    private int height() {
        Bitmap page = newPage != null ? newPage : oldPage;
        return page == null ? 0 : page.getHeight();
    }

    /** Sets the page bounds and puts the edge where the turn starts. */
    public synchronized void prepare() {
        pageBounds = new Rect(0, 0, frameWidth, height());
        touchPoint = new Vector2D(advance ? 0 : 2 * frameWidth, pageBounds.bottom);
        updateCurl();
    }

    public synchronized void start() {
        stopped = false;
    }

    public void constrainPoint(Vector2D point) {
        point.x = Math.max(0, Math.min(2 * frameWidth, point.x));
    }

    /** Puts the edge where the turn ends: the page lies flat, fully turned. */
    public synchronized void resetPoints() {
        touchPoint.x = advance ? 2 * frameWidth : 0;
    }

    /** Moves the fold and the flap's corners after the edge. */
    public synchronized void updateCurl() {
        int height = height();
        foldPoint.x = touchPoint.x / 2;
        foldPoint.y = height;
        float edge = Math.min(touchPoint.x, frameWidth);
        topLeft.x = foldPoint.x;
        topLeft.y = 0;
        topRight.x = edge;
        topRight.y = 0;
        bottomRight.x = edge;
        bottomRight.y = height;
        bottomLeft.x = foldPoint.x;
        bottomLeft.y = height;
    }

    /** Draws the part of the turning page right of its edge, and the edge's shadow. */
    public synchronized void drawFrame(Canvas canvas, Rect bounds, Paint paint) {
        float edge = Math.min(touchPoint.x, frameWidth);
        if (newPage != null && !newPage.isRecycled() && edge < frameWidth) {
            canvas.save();
            canvas.clipRect(edge, bounds.top, bounds.right, bounds.bottom);
            canvas.drawBitmap(newPage, null, bounds, paint);
            canvas.restore();
        }
        if (!stopped && edge > 0 && edge < frameWidth) {
            paint.setColor(Color.argb(80, 0, 0, 0));
            paint.setStrokeWidth(4);
            canvas.drawLine(edge, bounds.top, edge, bounds.bottom, paint);
            canvas.drawLine(foldPoint.x, bounds.top, foldPoint.x, bounds.bottom, paint);
        }
    }
}
