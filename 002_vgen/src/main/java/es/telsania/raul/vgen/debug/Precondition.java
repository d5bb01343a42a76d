package es.telsania.raul.vgen.debug;

/**
 * Checks of the arguments that a method receives. Unlike {@link Assert}, they always run, and
 * each one throws IllegalArgumentException when it does not hold.
 */
public final class Precondition {

	private Precondition() {
	}

	public static void notNull(Object object) {
		if (object == null)
			throw new IllegalArgumentException("Precondition failed: null value");
	}

	public static void notBlank(String text) {
		if (text == null || text.isBlank())
			throw new IllegalArgumentException("Precondition failed: null or blank string");
	}

	public static void isTrue(boolean condition) {
		if (!condition)
			throw new IllegalArgumentException("Precondition failed: the condition should be true");
	}

	public static void isFalse(boolean condition) {
		if (condition)
			throw new IllegalArgumentException("Precondition failed: the condition should be false");
	}
}
