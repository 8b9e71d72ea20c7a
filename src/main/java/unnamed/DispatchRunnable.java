/*
 * Runs one of four deferred actions on its target, chosen by kind when run() is called: a
 * DeferredTask, a search-view animation, a popup-state sync, or a dictionary lookup. The target is
 * cast to the type that kind expects, so a mismatched pair fails with ClassCastException when the
 * runnable runs, not when it is built.
 */
package unnamed;

import android.animation.AnimatorSet;

import org.valrito.noorreader.store.StoreService;

public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                ((DeferredTask) target).execute();
                return;
            }
            case 1: {
                com.google.android.material.search.e searchView = (com.google.android.material.search.e) target;
                AnimatorSet animator = searchView.c(true);
                animator.addListener(new com.google.android.material.search.a(searchView));
                animator.start();
                return;
            }
            // Reads whether tracker.h's popup is showing, then passes that value to t and stores
            // the same value in m.
            case 2: {
                wx tracker = (wx) target;
                boolean v = tracker.h.isPopupShowing();
                tracker.t(v);
                tracker.m = v;
                return;
            }
            // Any kind other than 0, 1 or 2, negative values included, takes this branch and
            // treats the target as a DictionaryDialog.
            default: {
                DictionaryDialog dictionaryDialog = (DictionaryDialog) target;
                String word = dictionaryDialog.word;
                StoreService
                        .getInstance()
                        .searchDictionary(new RawRequest(word))
                        .toResult(new DictionaryCallback(dictionaryDialog));
            }
        }
    }
}
