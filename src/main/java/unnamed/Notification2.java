package unnamed;

/**
 * A message for the reader that AppNotificationManager queues until a screen shows it.
 */
public class Notification2 {

    private final String message;

    public Notification2(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
