/*
 * Passes each accepted value straight to downstream; c and end do nothing, and e always returns
 * false.
 */
package unnamed;

public final class ForwardingSink implements java8.util.stream.m<Object> {
    public final Sink downstream;

    public ForwardingSink(Sink downstream) {
        this.downstream = downstream;
    }

    @Override
    public void accept(Object value) {
        downstream.accept(value);
    }

    @Override
    public void c(long n) {}

    @Override
    public void end() {}

    @Override
    public boolean e() {
        return false;
    }
}
