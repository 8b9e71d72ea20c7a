/*
 * Reports a fixed size for grid cover images to the image loader, instead of the measured size of
 * the wrapped ImageView.
 */
package unnamed;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;

public final class BookGridCoverTarget extends ImageViewAware {
  public static int coverHeight = 0, coverWidth = 0;

  static {
    // Each size is half its dimension resource, e.g. a 240px width gives 120; if a lookup throws,
    // any size not yet set stays 0.
    try {
      coverWidth = ReaderApp.appContext.getResources().getDimensionPixelSize(R.dimen.book_grid_cover_image_width) / 2;
      coverHeight = ReaderApp.appContext.getResources().getDimensionPixelSize(R.dimen.book_grid_cover_image_height) / 2;
    } catch (Exception e) {
    }
  }

  public BookGridCoverTarget(ImageView imageView) {
    super(imageView);
  }

  @Override
  public final int getWidth() {
    return coverWidth;
  }

  @Override
  public final int getHeight() {
    return coverHeight;
  }
}
