/*
 * Member-less interface with a shared anonymous DEFAULT instance.
 */
package unnamed;

public interface Marker {

    public static final Marker DEFAULT = new Marker() {
    };
}
