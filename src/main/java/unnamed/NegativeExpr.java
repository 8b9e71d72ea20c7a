/*
 * Unary minus node over one sub-expression: d negates the operand's number, e formats that result
 * as text, and most other calls go straight to the operand. c throws, a and i through k return
 * constants, and b returns the operand's own truth without negating it.
 */
package unnamed;

public final class NegativeExpr extends u10 {

    public u10 expr;

    public NegativeExpr(u10 expr) {
        this.expr = expr;
    }

    @Override
    public void l() {
        expr.l();
    }

    @Override
    public void m() {
        expr.m();
    }

    @Override
    public int a(int context) {
        return 0;
    }

    @Override
    public boolean b(j22 jp) {
        return expr.b(jp);
    }

    @Override
    public int c(j22 jp) {
        throw sneakyThrow(new j82("UnaryExpr can't eval to a node set!"));
    }

    @Override
    public double d(j22 jp) {
        // Multiplies by -1.0, so 2.5 becomes -2.5 and 0.0 becomes -0.0.
        return -1.0 * expr.d(jp);
    }

    @Override
    public String e(j22 jp) {
        double value = d(jp);
        // Whole results within int range go through the int cast so they carry no fraction; any
        // other result, such as -2.5, uses the double's own text "-2.5".
        if (value == (int) value)
            return Strings.concat("", (int) value);
        return "" + value;
    }

    @Override
    public boolean g() {
        return false;
    }

    @Override
    public boolean h() {
        return expr.h();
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
        return expr.n();
    }

    @Override
    public void o(j22 c) {
        expr.o(c);
    }

    @Override
    public void p(int n) {
        expr.p(n);
    }

    @Override
    public void q(int pos) {
        expr.q(pos);
    }

    @Override
    public String toString() {
        return StringBuilderFactory.create("-").append(expr).toString();
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the exception leaves unchanged; the return type lets callers
        // write throw sneakyThrow(...) so the compiler treats the branch as ending.
        throw (T) thrown;
    }
}
