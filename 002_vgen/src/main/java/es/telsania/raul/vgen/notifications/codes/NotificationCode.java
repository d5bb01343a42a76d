package es.telsania.raul.vgen.notifications.codes;

/**
 * A kind of notification. Its template is filled with the notification's arguments.
 */
public interface NotificationCode {
	String messageTemplate();
}
