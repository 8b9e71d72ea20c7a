/*
 * Wraps a frame-loading drawable as a resource. Its recycle stops playback and releases everything
 * the drawable's frame loader holds. Its size counts the loader engine's bytes plus the current
 * frame bitmap.
 */
package unnamed;

public final class DrawableResource extends ResourceWrapper<FrameLoader>
{
    public DrawableResource(final FrameLoader frameLoader) {
        super(frameLoader);
    }
    
    @Override
    public final Class<FrameLoader> getResourceClass() {
        return FrameLoader.class;
    }
    
    /**
     * Stops and flags the drawable first, then drops listeners, returns the current frame bitmap
     * to the pool and clears the three request slots, leaving none of them referenced. Ends by
     * clearing the engine and marking the loader cleared.
     */
    @Override
    public final void recycle() {
        this.drawable.stop();
        this.drawable.recycled = true;
        final GifFrameLoader loader = this.drawable.state.frameLoader;
        loader.listeners.clear();
        if (loader.frameBitmap != null) {
            loader.bitmapPool.put(loader.frameBitmap);
            loader.frameBitmap = null;
        }
        loader.started = false;
        if (loader.current != null) {
            loader.requestManager.clear(loader.current);
            loader.current = null;
        }
        if (loader.next != null) {
            loader.requestManager.clear(loader.next);
            loader.next = null;
        }
        if (loader.pending != null) {
            loader.requestManager.clear(loader.pending);
            loader.pending = null;
        }
        loader.engine.clear();
        loader.cleared = true;
    }
    
    /**
     * Relies on frameBitmap, which recycle sets to null, so this is only valid before recycle.
     */
    @Override
    public final void prepare() {
        this.drawable.state.frameLoader.frameBitmap.prepareToDraw();
    }
    
    /**
     * Adds the engine's byte size to the byte size BitmapUtil computes from the current bitmap's
     * width, height and config.
     */
    @Override
    public final int getSize() {
        final GifFrameLoader loader = this.drawable.state.frameLoader;
        return loader.engine.getByteSize() + BitmapUtil.getBitmapByteSize(loader.getBitmap().getWidth(), loader.getBitmap().getHeight(), loader.getBitmap().getConfig());
    }
}
