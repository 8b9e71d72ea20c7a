/*
 * An ImageView that plays the numbered PNG frames in the assets splash folder. It counts the files
 * when built, shows the first frame at once, then posts the later frames on a Handler at a fixed
 * delay. Each frame loads synchronously through Universal Image Loader at two thirds of the view's
 * size. Detaching cancels pending frames, attaching resumes them, and an optional listener hears
 * when the sequence starts and finishes.
 */
package org.valrito.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.IOException;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class SplashView extends ImageView {

    private int splashCount;
    private Handler handler;
    private int currentIndex;
    private int frameDelay;
    private ImageSize bounds;
    private SplashListener splashListener;

    public SplashView(Context context) {
        super(context);
        initSplash();
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSplash();
    }

    private void initSplash() {
        handler = new Handler();
        currentIndex = 0;
        try {
            // The entry count of the splash folder sets the frame count; if listing fails, it
            // falls back to 1.
            splashCount = getResources().getAssets().list("splash").length;
        } catch (IOException e) {
            splashCount = 1;
        }
        // The 2000 ms are divided by half the frame count, with a divisor of at least 1: 8 files
        // give 500 ms, while 1 file gives 2000 ms.
        frameDelay = (2000 / Math.max(1, splashCount / 2));

        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Recomputed on every layout pass; before the first layout, bounds is still null
                // when the constructor loads the first frame.
                int width = getWidth() * 2 / 3;
                int height = getHeight() * 2 / 3;
                bounds = new ImageSize(width, height);
            }
        });

        showNextFrame();
    }

    private void showNextFrame() {
        currentIndex++;
        // onSplashStart fires here only for the first frame, and only if a listener is already
        // set.
        if(splashListener != null && currentIndex == 1) {
            splashListener.onSplashStart();
        }
        loadFrame(currentIndex);
        if (currentIndex < splashCount) {
            scheduleNextFrame();
        } else {
            if(splashListener != null) {
                splashListener.onSplashFinish();
            }
        }
    }

    private void scheduleNextFrame() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentIndex++;
                showNextFrame();
            }
        }, frameDelay);
    }

    private void loadFrame(int index) {
        try {
            String imageName = "assets://splash/" +
                    ((index > splashCount ? splashCount : index)) +
                    ".png";
            setImageBitmap(ImageLoader.getInstance().loadImageSync(imageName, bounds));
        } catch (Exception ex) {
            // A load failure is only printed, and the view keeps its previous image.
            ex.printStackTrace();
        }
    }

    public void setSplashListener(SplashListener splashListener) {
        this.splashListener = splashListener;
        // A listener set after the first frame still gets onSplashStart at once, plus
        // onSplashFinish if the last frame is already reached.
        if (splashListener != null) {
            splashListener.onSplashStart();
            if (currentIndex >= splashCount) {
                splashListener.onSplashFinish();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (currentIndex < splashCount) {
            // Pending callbacks are cleared first, so attaching again never leaves two frame
            // chains running.
            handler.removeCallbacksAndMessages(null);
            scheduleNextFrame();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing every pending frame stops loads into a detached view until it is attached
        // again.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public interface SplashListener {
        void onSplashStart();
        void onSplashFinish();
    }
}
