package unnamed;

import android.view.View;

/**
 * Marker interface parameterized by a view type.
 *
 * @param <T> the type of view
 */
public interface ViewTypeBinder<T extends View> {
}
