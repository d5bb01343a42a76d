package es.telsania.raul.vgen.notifications;

import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.notifications.codes.ErrorCode;
import es.telsania.raul.vgen.notifications.codes.NotificationCode;

/**
 * An error or a warning for the user: a code and the arguments that fill its template.
 */
public class Notification {

	private NotificationCode code;
	private String[] args;

	public Notification(NotificationCode code, String... args) {
		Precondition.notNull(code);
		this.code = code;
		this.args = args;
	}

	public NotificationCode getCode() {
		return code;
	}

	public String getMessage() {
		return code.messageTemplate().formatted((Object[]) args);
	}

	public boolean isError() {
		return code instanceof ErrorCode;
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
