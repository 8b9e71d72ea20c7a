/*
 * Glide target that reports its size as the width and height fields. Both hold Integer.MIN_VALUE,
 * Glide's SIZE_ORIGINAL, which Util.isValidDimensions accepts, so the original image size is
 * requested.
 */
package unnamed;

import com.bumptech.glide.request.SingleRequest;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.util.Util;

@Deprecated
public abstract class SizedTarget<Z> extends BaseTarget<Z> {
    public final int width;
    public final int height;

    public SizedTarget() {
        super();
        this.width = Integer.MIN_VALUE;
        this.height = Integer.MIN_VALUE;
    }

    @Override
    public final void getSize(SizeReadyCallback callback) {
        // The callback must be a SingleRequest or the cast throws. The size is reported at once,
        // so removeCallback has nothing to remove.
        if(Util.isValidDimensions(this.width, this.height)) {
            ((SingleRequest)callback).onSizeReady(this.width, this.height);
            return;
        }

        StringBuilder message = new StringBuilder();
        message.append("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: ");
        message.append(this.width);
        message.append(" and height: ");
        message.append(this.height);
        message.append(", either provide dimensions in the constructor or call override()");
        throw new IllegalArgumentException(message.toString());
    }

    @Override
    public final void removeCallback(SizeReadyCallback callback) {
    }
}
