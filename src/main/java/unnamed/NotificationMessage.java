package unnamed;

/**
 * A message for the reader that AppNotificationManager queues until a screen shows it.
 */
public class NotificationMessage {

    private final String message;

    public NotificationMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
