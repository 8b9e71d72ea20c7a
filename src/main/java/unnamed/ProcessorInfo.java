/*
 * Holds the processor count the runtime reported when this class was first initialized.
 */
package unnamed;

public final class ProcessorInfo {
    public static final int processorCount = Runtime.getRuntime().availableProcessors();
}
