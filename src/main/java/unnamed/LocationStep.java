package unnamed;

/**
 * One step of an XPath-style location path. Steps are doubly linked through previous and next, and
 * each holds an axis code, a node test and a singly linked chain of predicates. setAxis must come
 * before setTest, because setTest may rewrite the axis according to the test's type. Matching
 * checks the node test and then the predicate chain, optionally only up to a given predicate.
 */
public final class LocationStep {

    public LocationStep previous;

    public LocationStep next;

    public StepPredicate last;

    public StepPredicate first;

    public XPathStep test;

    /**
     * Integer axis code; axisName gives the name for each value.
     */
    public int axis;

    /**
     * Set outside this class; none of the methods here read it.
     */
    public StepResult resultType;

    public boolean ordered;

    public boolean hasPredicate;

    public boolean positional;

    public boolean flagged;

    /**
     * Steps start unlinked, with no test or predicates, and ordered set to true.
     */
    public LocationStep() {
        previous = null;
        next = null;
        last = null;
        first = null;
        test = null;
        ordered = true;
        hasPredicate = false;
        positional = false;
        flagged = false;
    }

    /**
     * A node passes when every predicate holds; evaluation stops at the first failure, and an
     * empty chain passes.
     */
    public final boolean testPredicates(XmlNavigator x) {
        for (StepPredicate y = first; y != null; y = y.next) {
            if (!y.evaluate(x)) return false;
        }
        return true;
    }

    /**
     * Checks only the predicates before z; a null z checks the whole chain.
     */
    public final boolean testPredicatesUntil(XmlNavigator x, StepPredicate z) {
        for (StepPredicate y = first; y != z; y = y.next) {
            if (!y.evaluate(x)) return false;
        }
        return true;
    }

    /**
     * Resets each predicate's count and expression against the navigator before a new round of
     * matching.
     */
    public final void evaluatePredicates(XmlNavigator x) {
        for (StepPredicate y = first; y != null; y = y.next) {
            y.count = 0;
            y.expr.reset(x);
        }
    }

    /**
     * Resets only the predicates before z; a null z resets them all.
     */
    public final void evaluatePredicatesUntil(XmlNavigator x, StepPredicate z) {
        for (StepPredicate y = first; y != z; y = y.next) {
            y.count = 0;
            y.expr.reset(x);
        }
    }

    public final void setAxis(int a) {
        this.axis = a;
    }

    /**
     * For a type-0 test the axis is swapped for its variant, as named by axisName: child (1)
     * becomes child0 (0), descendant (7) becomes descendant0 (3), and so on. Type-1 tests and
     * type-0 tests named "*" mark the step as positional.
     */
    public final void setTest(XPathStep s) {
        this.test = s;

        if (axis == 1 && s.type == 0) {
            axis = 0;
        } else if (axis == 7 && s.type == 0) {
            axis = 3;
        } else if (axis == 6 && s.type == 0) {
            axis = 2;
        } else if (axis == 9 && s.type == 0) {
            axis = 5;
        } else if (axis == 8 && s.type == 0) {
            axis = 4;
        } else if (axis == 14 && s.type == 0) {
            axis = 15;
        } else if (axis == 16 && s.type == 0) {
            axis = 17;
        }

        if (s.type == 1) {
            positional = true;
            return;
        }
        if (s.type == 0 && s.name.equals("*")) positional = true;
    }

    /**
     * Appends to the chain, then points every predicate's step field back at this step.
     */
    public final void addPredicate(StepPredicate y) {
        if (first == null) {
            first = last = y;
        } else {
            last.next = y;
            last = y;
        }
        for (StepPredicate p = first; p != null; p = p.next) p.step = this;
        if (y != null) {
            hasPredicate = true;
        }
    }

    public final void setNext(LocationStep s) {
        next = s;
    }

    public final void setPrevious(LocationStep s) {
        previous = s;
    }

    /**
     * Builds the axis name, the test, and the first predicate if there is one, then "/" and the
     * next step's string. Example: axis 1 with a test printing "a", followed by a step printing
     * "x", gives "child::a/x".
     */
    @Override
    public final String toString() {
        String a = "/", sa;
        if (first == null) {
            sa = axisName(axis) + test;
        } else {
            sa = axisName(axis) + test + " " + first;
        }

        if (next == null) {
            a = sa;
        } else {
            a = StringConcat.concat(sa, a).
                    append(next.toString()).toString();
        }

        return a;
    }

    /**
     * Any code outside 0 to 18 falls through to "namespace::".
     */
    public static String axisName(int axis) {
        String sa = "";
        switch (axis) {
            case 0:
                sa = "child0::";
                break;
            case 1:
                sa = "child::";
                break;
            case 2:
                sa = "descendant-or-self0::";
                break;
            case 3:
                sa = "descendant0::";
                break;
            case 4:
                sa = "preceding0::";
                break;
            case 5:
                sa = "following0::";
                break;
            case 6:
                sa = "descendant-or-self::";
                break;
            case 7:
                sa = "descendant::";
                break;
            case 8:
                sa = "preceding::";
                break;
            case 9:
                sa = "following::";
                break;
            case 10:
                sa = "parent::";
                break;
            case 11:
                sa = "ancestor::";
                break;
            case 12:
                sa = "ancestor-or-self::";
                break;
            case 13:
                sa = "self::";
                break;
            case 14:
                sa = "following-sibling::";
                break;
            case 15:
                sa = "following-sibling0::";
                break;
            case 16:
                sa = "preceding-sibling::";
                break;
            case 17:
                sa = "preceding-sibling0::";
                break;
            case 18:
                sa = "attribute::";
                break;
            default:
                sa = "namespace::";
                break;
        }
        return sa;
    }

    /**
     * Element match: test.matches plus the predicates before e.
     */
    public final boolean matchesNode(XmlNavigator x, StepPredicate e) throws NavigationException {
        return test.matches(x) && testPredicatesUntil(x, e);
    }

    /**
     * Attribute match: the same as matchesNode, but it uses test.test instead of test.matches.
     */
    public final boolean matchesAttribute(XmlNavigator x, StepPredicate e) throws NavigationException {
        return test.test(x) && testPredicatesUntil(x, e);
    }
}
