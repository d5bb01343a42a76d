package es.telsania.raul.vgen.notifications;

/**
 * Carries a notification out of the code that found it, up to the task that reports it.
 */
public class NotificationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final transient Registry notifications = new Registry();

	public NotificationException(Notification notification) {
		super(notification.getMessage());
		notifications.add(notification);
	}

	public Registry getNotifications() {
		return notifications;
	}
}
