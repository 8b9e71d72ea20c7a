package unnamed;

/**
 * A transform from source into target at the given size. Each filter is also a CacheKey.
 */
public interface Filter2<T> extends CacheKey {
    public ImageTarget transform(ImageSource imageSource, ImageTarget target, int width, int height);
}
