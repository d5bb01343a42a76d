/*
 * Keeps generated files in memory as StringWriters keyed by path, and reads from memory first,
 * falling back to disk under an optional base directory. A file can be created only once per path.
 * Without a base directory, reading any path not created here throws IllegalStateException instead
 * of touching the disk.
 */
package es.telsania.raul.vgen.generation.common.repositories;

import es.telsania.raul.vgen.debug.Precondition;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class InMemoryRepository implements Repository {

	private Path basePath;

	private Map<String, StringWriter> files = new HashMap<>();

	public InMemoryRepository() {
	}

	public InMemoryRepository(String baseDir) {
		this();
		Precondition.notBlank(baseDir);
		basePath = Path.of(baseDir);
	}

	@Override
	public Writer createFile(String path) {
		Precondition.notBlank(path);
		// A repeated path throws IllegalArgumentException, so each path has exactly one writer.
		if (files.containsKey(path))
			throw new IllegalArgumentException("El fichero %s ya ha sido creado".formatted(path));
		var writer = new StringWriter();
		getFiles().put(path, writer);
		return writer;
	}

	@Override
	public Optional<Reader> readFile(String path) throws IOException {
		Precondition.notBlank(path);
		// A path created in memory shadows a disk file with the same path; the reader sees the
		// content written so far.
		if (getFiles().containsKey(path))
			return Optional.of(new StringReader(fromMemory(path)));
		if (basePath == null)
			throw new IllegalStateException(
					"Trying to read a file without setting a base path. Use the contructor 'InMemoryRepository(String baseDir)' to allow files access.");
		try {
			// Only a missing file gives an empty Optional; any other IOException propagates to the
			// caller.
			return Optional.of(Files.newBufferedReader(basePath.resolve(path)));
		} catch (NoSuchFileException ex) {
			return Optional.empty();
		}
	}

	public Stream<String> createdFiles() {
		return files.keySet().stream();
	}

	/**
	 * Returns the live map, so changes made through it alter the repository's contents.
	 */
	public Map<String, StringWriter> getFiles() {
		return files;
	}

	public String fromMemory(String path) {
		Precondition.notBlank(path);
		if (files.containsKey(path))
			return files.get(path).toString();
		throw new IllegalArgumentException("El fichero %s no ha sido creado en este repositorio.".formatted(path));
	}

	public Path getBasePath() {
		return basePath;
	}
}
