/*
 * Parameters object carrying three public long values named first, second and third.
 */
package unnamed;

public final class TimingSample extends AbstractParameters {
    public long first;
    public long second;
    public long third;
}
