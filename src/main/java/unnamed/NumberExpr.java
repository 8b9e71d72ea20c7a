/*
 * Numeric literal node: d returns the stored double, b gives its truth, and e and toString format
 * it as text, while c throws because a number is not a node set. The other overrides return
 * constants or do nothing, since a literal holds no sub-expression to pass calls to.
 */
package unnamed;

public final class NumberExpr extends u10 {
    public double value;

    public NumberExpr(double val) {
        value = val;
    }

    @Override
    public boolean b(j22 jp) {
        // value == value is false only for NaN, so 0.0, -0.0 and NaN give false and every other
        // value gives true.
        return (value != 0.0) && (value == value);
    }

    @Override
    public int c(j22 jp) {
        throw sneakyThrow(new j82("NumExpr can't eval to a node set!"));
    }

    @Override
    public double d(j22 jp) {
        return value;
    }

    @Override
    public String e(j22 jp) {
        // Whole values within int range print without a fraction: 3.0 gives "3" and 2.5 gives
        // "2.5". 1e10 overflows the int cast, fails this check and prints as "1.0E10".
        if (value == (int) value) {
            return StringBuilderFactory.create("").append((int) value).toString();
        } else {
            return StringBuilderFactory.create("").append(value).toString();
        }
    }

    @Override
    public boolean g() {
        return false;
    }

    @Override
    public boolean h() {
        return true;
    }

    @Override
    public boolean i() {
        return false;
    }

    @Override
    public boolean j() {
        return true;
    }

    @Override
    public boolean k() {
        return false;
    }

    @Override
    public boolean n() {
        return false;
    }

    @Override
    public int a(int context) {
        return 0;
    }

    @Override
    public void q(int n) {
    }

    @Override
    public void p(int n) {
    }

    @Override
    public void o(j22 c) {
    }

    @Override
    public String toString() {
        // Uses a long cast instead, so 1e10 prints here as "10000000000".
        if (value == (long) value) {
            return StringBuilderFactory.create("").append((long) value).toString();
        } else {
            return StringBuilderFactory.create("").append(value).toString();
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Throws the exception as it is, because the cast is erased; callers write throw
        // sneakyThrow(...) so the compiler sees that the method ends.
        throw (T) thrown;
    }
}
