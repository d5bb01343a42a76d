package es.telsania.raul.vgen.extensions;

import java.util.function.Consumer;

public final class Unchecks {

	private Unchecks() {
	}

	@FunctionalInterface
	public interface ThrowingConsumer<T, E extends Exception> {
		void accept(T item) throws E;
	}

	/**
	 * Turns a consumer that throws a checked exception into a Consumer, for use with forEach. The
	 * exception leaves forEach as it is, so the caller catches it; that is why this method declares
	 * it.
	 */
	public static <T, E extends Exception> Consumer<T> uncheck(ThrowingConsumer<T, E> consumer) throws E {
		return item -> Unchecks.<T, RuntimeException>accept(consumer, item);
	}

	@SuppressWarnings("unchecked")
	private static <T, E extends Exception> void accept(ThrowingConsumer<T, ?> consumer, T item) throws E {
		try {
			consumer.accept(item);
		} catch (Exception e) {
			throw (E) e;
		}
	}
}
