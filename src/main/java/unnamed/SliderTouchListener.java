package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.potyvideo.slider.library.SliderLayout;

/**
 * Restarts the slider's automatic cycling when a finger lifts. It returns false, so the event is
 * not consumed and the view's other touch handling still runs.
 */
public final class SliderTouchListener implements View.OnTouchListener {

    public final SliderLayout layout;

    /**
     * Initiate new Object
     *
     * @param layout SliderLayout
     */
    public SliderTouchListener(SliderLayout layout) {

        this.layout = layout;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                layout.startAutoCycle();
                break;
            default:
                break;
        }

        return false;
    }
}
