/*
 * Each handled message queues a new empty message to the same handler 1000 ms later, so one
 * initial message keeps it ticking every second.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class PeriodicTickHandler extends Handler {

    public PeriodicTickHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        sendMessageDelayed(obtainMessage(), 1000);
    }
}
