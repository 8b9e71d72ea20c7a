package unnamed;

import android.os.Bundle;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;

/**
 * Style of an expanded notification, applied by NotificationBuilderCompat.
 */
public abstract class NotificationStyle {
    public NotificationBuilder builder;

    /**
     * Records in the built notification's extras which compat style made it.
     */
    public void addCompatExtras(Bundle extras) {
        String className = getClassName();
        if (className != null) {
            extras.putString("androidx.core.app.extra.COMPAT_TEMPLATE", className);
        }
    }

    /**
     * Applies the style to the platform builder.
     */
    public abstract void apply(NotificationBuilderWithBuilderAccessor builder);

    /**
     * Class name of the matching compat style, or null.
     */
    public String getClassName() {
        return null;
    }
}
