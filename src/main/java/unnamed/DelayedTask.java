package unnamed;

import org.valrito.account.WebViewActivity;

/**
 * A step of the account web page run a little after the page finished; step 1 shows the page
 * from its top.
 */
public final class DelayedTask implements Runnable {
    public final int step;
    public final WebViewActivity activity;

    public DelayedTask(int step, WebViewActivity activity) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (step == 1 && !activity.isFinishing()) {
            activity.contentLayout.showContent();
            activity.webView.scrollTo(0, 0);
        }
    }
}
