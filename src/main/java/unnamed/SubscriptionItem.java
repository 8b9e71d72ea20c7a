package unnamed;

/**
 * A dashboard button: its label and the URL it opens.
 */
public final class SubscriptionItem {
    public final String title;
    public final String url;

    public SubscriptionItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getLabel() {
        return title;
    }
}
