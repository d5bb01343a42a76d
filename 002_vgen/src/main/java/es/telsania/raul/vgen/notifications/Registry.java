package es.telsania.raul.vgen.notifications;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The notifications gathered by a task or by a whole run, in the order they were added.
 */
public class Registry {

	private List<Notification> notifications = new ArrayList<>();

	public void add(Notification notification) {
		notifications.add(notification);
	}

	public void add(Registry other) {
		notifications.addAll(other.notifications);
	}

	public boolean hasErrors() {
		return errors().findAny().isPresent();
	}

	public boolean hasWarnings() {
		return warnings().findAny().isPresent();
	}

	public Stream<Notification> errors() {
		return notifications.stream().filter(Notification::isError);
	}

	public Stream<Notification> warnings() {
		return notifications.stream().filter(notification -> !notification.isError());
	}
}
