/*
 * Adapts a Glide bitmap resource into a BitmapDrawable resource: get builds a drawable from the
 * stored Resources and the wrapped bitmap, while size, recycling and initialization are passed on
 * to the wrapped resource.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * A {@link ImageTarget} that wraps an {@link Bitmap}.
 */
public final class BitmapDrawableResource implements Resource<BitmapDrawable>, Initializable {
	public final Resources resources;
	public final Resource<Bitmap> bitmapResource;

	public BitmapDrawableResource(Resources resources, Resource<Bitmap> bitmapResource) {
		Preconditions.checkNotNull(resources);
		this.resources = resources;
		Preconditions.checkNotNull(bitmapResource);
		this.bitmapResource = bitmapResource;
	}

	@Override
	public void initialize() {
		// Wrapped resources that are not Initializable need no call and are skipped.
		if (bitmapResource instanceof Initializable) {
			((Initializable) bitmapResource).initialize();
		}
	}

	@Override
	public void recycle() {
		bitmapResource.recycle();
	}

	@Override
	public Class<BitmapDrawable> getResourceClass() {
		return BitmapDrawable.class;
	}

	@Override
	public BitmapDrawable get() {
		// A new drawable is created on each call, wrapping the bitmap the wrapped resource returns
		// at that time.
		return new BitmapDrawable(resources, bitmapResource.get());
	}

	@Override
	public int getSize() {
		return bitmapResource.getSize();
	}
}
