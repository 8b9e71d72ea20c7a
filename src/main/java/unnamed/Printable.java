/*
 * Objects that expose a cause and can write themselves to a PrintWriter.
 */
package unnamed;

import java.io.PrintWriter;

public interface Printable {

    Throwable getCause();

    void printTo(PrintWriter writer);
}
