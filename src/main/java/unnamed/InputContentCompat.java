package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Helper for accessing {@link android.view.inputmethod.InputContentInfo InputContentInfo} on
 * devices running Android 7.1 or higher.
 */
public final class InputContentCompat {

    // Holds the actual implementation.
    public final Impl impl;

    /**
     * The constructor of {@link InputContentCompat}.
     *
     * @param contentUri {@link Uri} to be exposed to the target applications.
     *                   <a href="https://developer.android.com/reference/android/view/inputmethod/InputContentInfo.html#getContentUri()">InputContentInfo#getContentUri()</a>
     * @param description {@link ClipDescription} to be receivable via drag and drop associated with
     *                    {@code contentUri}.
     *                    <a href="https://developer.android.com/reference/android/view/inputmethod/InputContentInfo.html#getDescription()">InputContentInfo#getDescription()</a>
     * @param linkUri An optional {@link Uri} to be exported to the target application via
     *                {@link InputConnection#commitContent}. Can be {@code null}.
     *                <a href="https://developer.android.com/reference/android/view/inputmethod/InputContentInfo.html#getLinkUri()">InputContentInfo#getLinkUri()</a>
     */
    public InputContentCompat(Uri contentUri, ClipDescription description, Uri linkUri) {
        // N_MR1 is API 25. Below it, BaseImpl only stores the three values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            impl = new Api25Impl(contentUri, description, linkUri);
        } else {
            impl = new BaseImpl(contentUri, description, linkUri);
        }
    }

    /**
     * InputContentCompat constructor for Api25 implementations.
     */
    public InputContentCompat(Api25Impl impl) {
        // This wraps an existing implementation without copying it.
        this.impl = impl;
    }

    /**
     * Wraps {@link android.view.inputmethod.InputContentInfo InputContentInfo} to make it easy to
     * access newer features on devices running Android 7.1 or higher.
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    public static final class Api25Impl implements Impl {

        @NonNull
        public final InputContentInfo info;

        /**
         * The argument must be an InputContentInfo or the cast throws. That class exists only from
         * API 25, so this runs only there.
         */
        public Api25Impl(Object inputContentInfo) {
            info = (InputContentInfo) inputContentInfo;
        }

        public Api25Impl(
                @NonNull Uri contentUri,
                @NonNull ClipDescription description,
                @Nullable Uri linkUri) {
            // The platform object is built here, so argument checks and the returned values come
            // from InputContentInfo itself.
            info = new InputContentInfo(contentUri, description, linkUri);
        }

        @NonNull
        @Override
        public Uri getContentUri() {
            return info.getContentUri();
        }

        @Override
        public void requestPermission() {
            // This delegates to the platform's permission request for the content URI.
            info.requestPermission();
        }

        @Nullable
        @Override
        public Uri getLinkUri() {
            return info.getLinkUri();
        }

        @Nullable
        @Override
        public Object getInputContentInfo() {
            return info;
        }

        @NonNull
        @Override
        public ClipDescription getDescription() {
            return info.getDescription();
        }
    }

    /**
     * Provides fall-back functionality for all the devices, but does not provide full API
     * functionality.
     */
    public static final class BaseImpl implements Impl {

        @NonNull
        public final Uri contentUri;

        @NonNull
        public final ClipDescription description;

        @Nullable
        public final Uri linkUri;

        public BaseImpl(
                @NonNull Uri contentUri,
                @NonNull ClipDescription description,
                @Nullable Uri linkUri) {
            this.contentUri = contentUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        @NonNull
        @Override
        public Uri getContentUri() {
            return contentUri;
        }

        @Override
        public void requestPermission() {
            // no-op
        }

        @Nullable
        @Override
        public Uri getLinkUri() {
            return linkUri;
        }

        @Nullable
        @Override
        public Object getInputContentInfo() {
            // This is always null here, which lets callers tell this fallback apart from
            // Api25Impl.
            return null;
        }

        @NonNull
        @Override
        public ClipDescription getDescription() {
            return description;
        }

    }

    /**
     * Common interface of the implementations. See <a
     * href="https://developer.android.com/reference/android/view/inputmethod/InputContentInfo.html">InputContentInfo</a>
     * for details.
     */
    public interface Impl {

        /** See {@link InputContentInfo#getContentUri()}. */
        @NonNull
        Uri getContentUri();

        /** See {@link InputContentInfo#requestPermission()}. */
        void requestPermission();

        /** See {@link InputContentInfo#getLinkUri()}. */
        @Nullable
        Uri getLinkUri();

        /** See {@link InputContentInfo#getDescription()}. */
        @NonNull
        ClipDescription getDescription();

        /**
         * Returns the wrapped InputContentInfo, or {@code null} if there is none.
         */
        @Nullable
        Object getInputContentInfo();
    }
}
