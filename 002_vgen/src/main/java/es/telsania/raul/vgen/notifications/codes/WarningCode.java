package es.telsania.raul.vgen.notifications.codes;

/**
 * A notification with this code is a warning: it is reported and the tasks go on.
 */
public interface WarningCode extends NotificationCode {
}
