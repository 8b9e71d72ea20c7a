/*
 * Chooses one implementation for the running Android version at construction and keeps it in impl:
 * the insets controller on 30 and above, decor view system UI flags and window flags on 20 to 29,
 * and no-ops below 20. Each implementation can show or hide the one inset type used here (mask 8),
 * switch light status and navigation bar appearance, and answer isVisible with its own test.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

public final class WindowInsetsControllerCompat {
    public final BaseImpl impl;

    public static final class ApiR extends BaseImpl {
        public final WindowInsetsController controller;
        /**
         * Set only by the Window, View constructor; while it is null, decor view flags are left
         * alone and only the controller is updated.
         */
        public Window window;

        public ApiR(WindowInsetsController windowInsetsController) {
            new SimpleMap<>();
            this.controller = windowInsetsController;
        }

        @Override
        public final void setAppearanceLightNavigationBars(boolean z) {
            // The decor flag 0x2000 and controller appearance bit 8 are set or cleared together;
            // -8193 is ~0x2000, so only that bit is removed.
            if (z) {
                Window attachedWindow = this.window;
                if (attachedWindow != null) {
                    View decorView = attachedWindow.getDecorView();
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x2000);
                }
                // With mask 8, passing 8 turns that appearance bit on and passing 0 turns it off,
                // leaving other bits unchanged.
                this.controller.setSystemBarsAppearance(8, 8);
                return;
            }
            Window attachedWindow = this.window;
            if (attachedWindow != null) {
                View decorView = attachedWindow.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);
            }
            this.controller.setSystemBarsAppearance(0, 8);
        }

        @Override
        public final void setAppearanceLightStatusBars(boolean z) {
            // Same pattern with decor flag 16 and appearance bit 16; -17 is ~16.
            if (z) {
                Window attachedWindow = this.window;
                if (attachedWindow != null) {
                    View decorView = attachedWindow.getDecorView();
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
                }
                this.controller.setSystemBarsAppearance(16, 16);
                return;
            }
            Window attachedWindow = this.window;
            if (attachedWindow != null) {
                View decorView = attachedWindow.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -17);
            }
            this.controller.setSystemBarsAppearance(0, 16);
        }

        @Override
        public final void show() {
            Window attachedWindow = this.window;
            // The input method manager lookup runs only below API 33 and only when a window is
            // attached.
            if (attachedWindow != null && Build.VERSION.SDK_INT < 33) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) attachedWindow.getContext().getSystemService("input_method");
                inputMethodManager.isActive();
            }
            this.controller.show(8);
        }

        @Override
        public final void hide() {
            this.controller.hide(8);
        }

        @Override
        public final boolean isVisible() {
            // Reports whether appearance bit 8 is set, the same bit
            // setAppearanceLightNavigationBars controls.
            return (this.controller.getSystemBarsAppearance() & 8) != 0;
        }
    }

    /**
     * Fallback below API 20 and base for the rest: every method does nothing and isVisible is
     * false.
     */
    public static class BaseImpl {
        public void hide() {
        }

        public boolean isVisible() {
            return false;
        }

        public void setAppearanceLightNavigationBars(boolean z) {
        }

        public void setAppearanceLightStatusBars(boolean z) {
        }

        public void show() {
        }
    }

    /**
     * Works through the decor view's system UI flags; light bar appearance is not overridden here,
     * so on 20 to 22 those calls are no-ops.
     */
    public static class Api20Impl extends BaseImpl {
        public final View view;
        public final Window window;

        public Api20Impl(Window window, View view) {
            this.window = window;
            this.view = view;
        }

        public final void addSystemUiFlags(int flags) {
            View decorView = this.window.getDecorView();
            decorView.setSystemUiVisibility(flags | decorView.getSystemUiVisibility());
        }

        public final void clearSystemUiFlags(int flags) {
            View decorView = this.window.getDecorView();
            // For flags 4 and a decor value of 6, ~4 & 6 leaves 2, so only the named bits are
            // cleared.
            decorView.setSystemUiVisibility((~flags) & decorView.getSystemUiVisibility());
        }

        @Override
        public final void hide() {
            // The loop walks bits 1 through 256, but with the fixed mask 8 only i = 8 passes, so
            // the call that runs hides the soft keyboard from the decor view's window.
            for (int i = 1; i <= 256; i <<= 1) {
                if ((8 & i) != 0) {
                    if (i == 1) {
                        addSystemUiFlags(4);
                    } else if (i == 2) {
                        addSystemUiFlags(2);
                    } else if (i == 8) {
                        ((InputMethodManager) this.window.getContext().getSystemService("input_method"))
                                .hideSoftInputFromWindow(this.window.getDecorView().getWindowToken(), 0);
                    }
                }
            }
        }

        @Override
        public final void show() {
            for (int i = 1; i <= 256; i <<= 1) {
                if ((8 & i) != 0) {
                    if (i == 1) {
                        clearSystemUiFlags(4);
                        this.window.clearFlags(1024);
                    } else if (i == 2) {
                        clearSystemUiFlags(2);
                    } else if (i == 8) {
                        View targetView = this.view;
                        View currentFocus;
                        // A view that is in edit mode or is a text editor takes focus itself;
                        // otherwise the window's focused view is used, or failing that the content
                        // view.
                        if (targetView.isInEditMode() || targetView.onCheckIsTextEditor()) {
                            targetView.requestFocus();
                            currentFocus = targetView;
                        } else {
                            currentFocus = this.window.getCurrentFocus();
                        }
                        if (currentFocus == null) {
                            currentFocus = this.window.findViewById(android.R.id.content);
                        }
                        // The ViewRunnable is posted only when that view's window has focus.
                        if (currentFocus != null && currentFocus.hasWindowFocus()) {
                            currentFocus.post(new ViewRunnable(0, currentFocus));
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the light navigation bar path and an isVisible that reads decor flag 0x2000 (8192).
     */
    public static class Api23Impl extends Api20Impl {
        public Api23Impl(Window window, View view) {
            super(window, view);
        }

        @Override
        public final boolean isVisible() {
            return (this.window.getDecorView().getSystemUiVisibility() & 0x2000) != 0;
        }

        @Override
        public final void setAppearanceLightNavigationBars(boolean z) {
            // Turning it on also clears window flag 67108864 and adds Integer.MIN_VALUE
            // (0x80000000); turning it off only clears the system UI flag and leaves window flags
            // as they are.
            if (z) {
                this.window.clearFlags(67108864);
                this.window.addFlags(Integer.MIN_VALUE);
                addSystemUiFlags(8192);
                return;
            }
            clearSystemUiFlags(8192);
        }
    }

    /**
     * Adds light status bars with the same pattern, using window flag 134217728 and system UI flag
     * 16; on 23 to 25 that call stays a no-op.
     */
    public static final class Api26Impl extends Api23Impl {
        public Api26Impl(Window window, View view) {
            super(window, view);
        }

        @Override
        public final void setAppearanceLightStatusBars(boolean z) {
            if (z) {
                this.window.clearFlags(134217728);
                this.window.addFlags(Integer.MIN_VALUE);
                addSystemUiFlags(16);
                return;
            }
            clearSystemUiFlags(16);
        }
    }

    @Deprecated
    public WindowInsetsControllerCompat(WindowInsetsController windowInsetsController) {
        this.impl = new ApiR(windowInsetsController);
    }

    public WindowInsetsControllerCompat(Window window, View view) {
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            ApiR apiR = new ApiR(window.getInsetsController());
            apiR.window = window;
            this.impl = apiR;
        } else if (i >= 26) {
            this.impl = new Api26Impl(window, view);
        } else if (i >= 23) {
            this.impl = new Api23Impl(window, view);
        } else if (i >= 20) {
            this.impl = new Api20Impl(window, view);
        } else {
            this.impl = new BaseImpl();
        }
    }
}
