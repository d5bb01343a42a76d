package es.telsania.raul.vgen.notifications;

import es.telsania.raul.vgen.ast.Position;
import es.telsania.raul.vgen.notifications.codes.NotificationCode;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A notification about one or more places in the grammar file. Its message starts with them, as
 * in "3:5, 7:1: message".
 */
public class PositionNotification extends Notification {

	private List<Position> positions;

	public PositionNotification(Position position, NotificationCode code, String... args) {
		this(List.of(position), code, args);
	}

	public PositionNotification(List<Position> positions, NotificationCode code, String... args) {
		super(code, args);
		this.positions = positions;
	}

	@Override
	public String getMessage() {
		return positions.stream().map(Position::toString).collect(Collectors.joining(", ")) + ": " + super.getMessage();
	}
}
