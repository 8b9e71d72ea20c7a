/*
 * Recycles Glide resources without nesting: a recycle requested while another runs inline is
 * posted to the main looper instead. The synchronized method guards the dispatching flag, and the
 * nested callback recycles what message code 1 carries.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.bumptech.glide.load.engine.Resource;

public final class MessageDispatcher {
    public final Handler handler = new Handler(Looper.getMainLooper(), new MessageCallback());
    public boolean dispatching;

    // Runs the target directly, or posts it to the main looper when already dispatching.
    public final synchronized void runOrPost(Resource<?> target) {
        if (dispatching) {
            // A recycle that releases another resource re-enters here on the same thread, since
            // the lock is reentrant. It sees the flag and defers that recycle to a later main-loop
            // message.
            handler.obtainMessage(1, target).sendToTarget();
        } else {
            dispatching = true;
            target.recycle();
            dispatching = false;
        }
    }

    public static final class MessageCallback implements Handler.Callback {
        @Override
        public final boolean handleMessage(Message message) {
            // Only code 1 is handled; returning false for other messages lets the handler process
            // them itself.
            if (message.what == 1) {
                ((Resource) message.obj).recycle();
                return true;
            }
            return false;
        }
    }
}
