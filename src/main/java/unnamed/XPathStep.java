/*
 * Holds one step's node test and checks it against jp's current node. type picks the kind of test,
 * and for name tests axis picks how the name is compared. setName stores a prefix and a local name
 * and sets axis to 2, so later name checks call jp.N with localName, while axis 1 checks name
 * through jp.M. toString renders the test in XPath syntax from the same type codes: 0 a name, 1
 * node(), 2 text(), 3 processing-instruction(), 4 processing-instruction with a target, and any
 * other value comment().
 */
package unnamed;

public final class XPathStep {
    public int axis;
    public int type;
    public String prefix;
    public String name;
    public String localName = null;

    public void setType(int type) {
        this.type = type;
    }

    public boolean test(j22 jp) throws rv0 {
        switch (type) {
            // Name test: passes only while jp.f is false. Axis 2 uses localName, axis 1 uses name,
            // and any other axis, 0 included, accepts every node.
            case 0: {
                if (!jp.f) {
                    switch (axis) {
                        case 2: {
                            return jp.N(null, localName);
                        }
                        case 1: {
                            return jp.M(name);
                        }
                        default:
                            return true;
                    }
                }
                return false;
            }
            case 1: {
                return true;
            }
            // text() passes only when jp.f is set and jp.B(jp.u) returns 5 or 11.
            case 2: {
                if (jp.f) {
                    int t = jp.B(jp.u);
                    return t == 5 || t == 11;
                }
                return false;
            }
            case 3: {
                if (jp.f) {
                    return jp.B(jp.u) == 7;
                }
                return false;
            }
            case 4: {
                if (jp.f) {
                    // The targeted form also needs jp.R to accept name for the current node;
                    // without kind 7 it fails at once.
                    return jp.B(jp.u) == 7 ? jp.R(jp.u, name) : false;
                }
                return false;
            }
            // Every type other than 0 to 4 is checked as comment(), the same default toString
            // uses.
            default:
                if (jp.f) {
                    return jp.B(jp.u) == 6;
                }
                return false;
        }
    }

    /**
     * Same name check as type 0 in test, except that axis 0 passes and any axis other than 0, 1
     * and 2 fails instead of passing.
     */
    public boolean matches(j22 jp) throws rv0 {
        if (!jp.f) {
            switch (axis) {
                case 0: {
                    return true;
                }
                case 1: {
                    return jp.M(name);
                }
                case 2: {
                    return jp.N(null, localName);
                }
                default:
                    return false;
            }
        }
        return false;
    }

    public void setName(String prefix, String name) {
        this.prefix = prefix;
        this.localName = name;
        axis = 2;
    }

    @Override
    public String toString() {
        switch (type) {
            case 0: {
                // localName stays null until setName is called, and then the plain name is
                // printed.
                if (localName == null) {
                    return name;
                }
                return prefix + ":" + localName;
            }
            case 1:
                return "node()";
            case 2:
                return "text()";
            case 3:
                return "processing-instruction()";
            case 4: {
                // Uses single quotes when the name holds a double quote anywhere.
                if (name.indexOf('\"') >= 0) {
                    return StringBuilderFactory.create("processing-instruction('")
                            .append(name).append("')").toString();
                } else {
                    return StringBuilderFactory.create("processing-instruction(\"")
                            .append(name).append("\")").toString();
                }
            }
            default:
                return "comment()";
        }
    }
}
