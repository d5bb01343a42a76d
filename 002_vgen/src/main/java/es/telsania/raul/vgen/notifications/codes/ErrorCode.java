package es.telsania.raul.vgen.notifications.codes;

/**
 * A notification with this code is an error: it stops the remaining tasks.
 */
public interface ErrorCode extends NotificationCode {
}
