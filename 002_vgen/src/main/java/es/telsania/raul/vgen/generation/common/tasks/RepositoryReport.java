/*
 * Task that sums the files and lines held by a list of in-memory repositories and prints one
 * summary line to standard output. It never reports errors: the returned registry is always empty.
 * When no repository holds files and omitIfNoFiles is set, nothing is printed.
 */
package es.telsania.raul.vgen.generation.common.tasks;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.core.Task;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.generation.common.repositories.InMemoryRepository;
import es.telsania.raul.vgen.notifications.Registry;

import java.util.Arrays;
import java.util.List;

public class RepositoryReport implements Task {

	private String formatString;

	private boolean omitIfNoFiles;

	private List<InMemoryRepository> repositories;

	public RepositoryReport(String formatString, boolean omitIfNoFiles, InMemoryRepository... repositories) {
		this(formatString, omitIfNoFiles, Arrays.asList(repositories));
	}

	public RepositoryReport(String formatString, boolean omitIfNoFiles, List<InMemoryRepository> repositories) {
		Precondition.notBlank(formatString);
		Precondition.notNull(repositories);
		this.formatString = formatString;
		this.omitIfNoFiles = omitIfNoFiles;
		this.repositories = repositories;
	}

	/**
	 * Defaults omitIfNoFiles to true.
	 */
	public RepositoryReport(String formatString, InMemoryRepository... repositories) {
		this(formatString, true, repositories);
	}

	@Override
	public Registry process(Grammar grammar) {
		var registry = new Registry(); // No se informa de ningún error.

		var totalFiles = repositories.stream().mapToLong(repo -> repo.createdFiles().count()).sum();
		if (totalFiles == 0 && omitIfNoFiles)
			return registry;

		// String.lines ignores a trailing line terminator, so "a\nb\n" counts 2 and an empty file
		// counts 0.
		var totalLines = repositories.stream()
				.mapToLong(repo -> repo.createdFiles().mapToLong(file -> repo.fromMemory(file).lines().count()).sum())
				.sum();

		// The format receives the line total first, then the file total, both as long values: "%d
		// lines, %d files" with 120 lines in 3 files prints "120 lines, 3 files".
		System.out.println(formatString.formatted(totalLines, totalFiles));
		return registry;
	}
}
