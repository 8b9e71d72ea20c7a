/*
 * Abstract base that joins reflective access control with the Member interface and declares
 * nothing itself.
 */
package unnamed;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;

public abstract class AccessibleMember extends AccessibleObject implements Member {

}
