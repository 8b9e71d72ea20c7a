/*
 * Abstract int-valued object whose getSize defaults to value(); DEFAULT forwards both methods to
 * delegate, supplied by DefaultFactory.INSTANCE.createDefault().
 */
package unnamed;

import java.io.Serializable;

public abstract class ZipValue {


    public abstract int value();

    public int getSize() {
        return value();
    }

    public static final ZipValueDefault DEFAULT = new ZipValueDefault(0);

    public static final ZipValue delegate = DefaultFactory.INSTANCE.createDefault();

    public static final class ZipValueDefault extends ZipValue implements Serializable {
        @Override
        public final int value() {
            // Read at call time because DEFAULT is constructed before delegate is assigned during
            // static initialization.
            return delegate.value();
        }

        @Override
        public final int getSize() {
            return delegate.getSize();
        }

        public ZipValueDefault(int i) {
        }
    }

}
