/*
 * Wraps another Repository so that each created file starts with a fixed prefix; reading passes
 * straight through to the wrapped repository.
 */
package es.telsania.raul.vgen.generation.common.repositories;

import es.telsania.raul.vgen.debug.Precondition;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Optional;

public class PrefixDecorator implements Repository {
	private Repository next;

	private String prefix;

	public PrefixDecorator(String prefix, Repository next) {
		Precondition.notBlank(prefix);
		Precondition.notNull(next);
		this.prefix = prefix;
		this.next = next;
	}

	@Override
	public Writer createFile(String path) throws IOException {
		Precondition.notBlank(path);
		// The prefix is appended before the writer is returned, so it precedes everything the
		// caller writes; duplicate-path checks are left to the wrapped repository.
		var writer = next.createFile(path);
		writer.append(prefix);
		return writer;
	}

	@Override
	public Optional<Reader> readFile(String path) throws IOException {
		Precondition.notBlank(path);

		return getNext().readFile(path);
	}

	public Repository getNext() {
		return next;
	}
}
