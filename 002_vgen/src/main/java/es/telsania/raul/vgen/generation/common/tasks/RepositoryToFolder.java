/*
 * Task that copies every file held by a list of in-memory repositories onto disk under a base
 * directory, keeping each file's relative path and encoding it as UTF-8. Parent directories are
 * created as needed. An IOException that reaches process is turned into a single IO_ERROR
 * notification instead of being thrown, and on success the registry is empty.
 */
package es.telsania.raul.vgen.generation.common.tasks;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.core.Task;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.extensions.Unchecks;
import es.telsania.raul.vgen.generation.common.repositories.InMemoryRepository;
import es.telsania.raul.vgen.notifications.Notification;
import es.telsania.raul.vgen.notifications.Registry;
import es.telsania.raul.vgen.notifications.codes.ErrorCode;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public class RepositoryToFolder implements Task {

	private List<InMemoryRepository> repositories;

	private Path basePath;

	public RepositoryToFolder(String baseDir, InMemoryRepository... repositories) {
		this(baseDir, Arrays.asList(repositories));
	}

	public RepositoryToFolder(String baseDir, List<InMemoryRepository> repositories) {
		Precondition.notBlank(baseDir);
		Precondition.notNull(repositories);
		this.repositories = repositories;
		basePath = Path.of(baseDir);
	}

	@SuppressWarnings("java:S1181")
	@Override
	public Registry process(Grammar grammar) {
		var notifications = new Registry();
		try {
			// An IOException reaching the catch stops the copy; files already written stay on disk
			// and the rest are skipped.
			for (var repository : repositories)
				repository.createdFiles().forEach(
						Unchecks.uncheck(file -> saveFile(file, repository.fromMemory(file))));
		} catch (IOException e) {
			notifications.add(new Notification(Error.IO_ERROR, e.toString()));
		}
		return notifications;
	}


	private void saveFile(String path, String content) throws IOException {
		Precondition.notBlank(path);
		Precondition.notNull(content);
		// With base directory "out", the path "es/x/A.java" becomes out/es/x/A.java, and
		// createDirectories makes out/es/x if it is missing and does nothing if it exists.
		Path filePath = basePath.resolve(path);
		Files.createDirectories(filePath.getParent());

		// newOutputStream with no options creates or truncates, so an existing file is
		// overwritten; try-with-resources closes the stream even when the write fails.
		try (OutputStreamWriter out = new OutputStreamWriter(Files.newOutputStream(filePath), StandardCharsets.UTF_8)) {
			out.write(content);
		}
	}

	enum Error implements ErrorCode {
		/**
		 * The template has one %s slot; process passes one argument, the exception's text.
		 */
		IO_ERROR("Error de E/S: %s.");

		private String formatString;

		private Error(String formatString) {
			this.formatString = formatString;
		}

		@Override
		public String messageTemplate() {
			return formatString;
		}
	}
}
