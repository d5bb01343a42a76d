/*
 * Destination for generated files: createFile gives a writer for a new path, and readFile gives an
 * optional reader.
 */
package es.telsania.raul.vgen.generation.common.repositories;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Optional;

public interface Repository {

	Writer createFile(String path) throws IOException;

	Optional<Reader> readFile(String path) throws IOException;
}
