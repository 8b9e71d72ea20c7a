/*
 * Base type whose nested guard throws IllegalStateException on any check made after its volatile
 * released flag is set.
 */
package unnamed;

public abstract class Releasable {
    public static final class ReleasedGuard extends Releasable{
        public volatile boolean released;

        public final void ensureNotReleased(){
            if (released){
                throw new IllegalStateException("Already released");
            }
        }
    }
}
