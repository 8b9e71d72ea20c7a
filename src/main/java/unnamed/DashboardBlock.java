package unnamed;

/**
 * One block of the store dashboard (slider, button bar, collection), in the order it is shown.
 */
public abstract class DashboardBlock {
    public String title;
}
