/*
 * Reads a previously generated Java file from a repository and extracts two user sections, each
 * running from its opening tag line through the next close-tag line. Each section's lines are
 * joined with newlines. A missing file gives an empty Optional, which getUserCode replaces with
 * template sections. Misplaced tags raise a NotificationException carrying the offending line. The
 * current line and file name are instance state shared by loadUserCode, extractSection and
 * throwNotification, so one parser must not read two files at once.
 */
package es.telsania.raul.vgen.generation.java.usercode;

import es.telsania.raul.vgen.ast.Position;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.notifications.Notification;
import es.telsania.raul.vgen.notifications.NotificationException;
import es.telsania.raul.vgen.notifications.PositionNotification;
import es.telsania.raul.vgen.notifications.codes.ErrorCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public final class UserCodeParser
{
	/**
	 * Number of the last line read, counting from 1 and advanced by both the main loop and
	 * extractSection, so errors report where reading stopped.
	 */
	private int currentLine;
	private String fileName;

	public UserCode getUserCode(String fileName, Repository repository) throws NotificationException
	{
		return loadUserCode(fileName, repository).orElseGet(() -> new UserCode(Tags.DEFAULT_DECLARATIONS, Tags.DEFAULT_MEMBERS));

	}
	public UserCode getUserCode(String packageName, String className, Repository repository) throws NotificationException
	{
		// Example: package "a.b" and class "Foo" give the path "a/b/Foo.java".
		return getUserCode("%s/%s.java".formatted(packageName.replace(".", "/"), className), repository);
	}

	public Optional<UserCode> loadUserCode(String fileName, Repository repository) throws NotificationException {

		// Set before reading so that every notification names this file.
		this.fileName = fileName;
		List<String> declarations = new ArrayList<>();
		List<String> members = new ArrayList<>();
		List<String> currentSection = null;
		try
		{
			Optional<Reader> file = repository.readFile(fileName);
			if (file.isEmpty())
			{
				return Optional.empty();
			}

			try (BufferedReader buffer = new BufferedReader(file.get()))
			{
				currentLine = 0;
				for (String line; (line = buffer.readLine()) != null; )
				{
					currentLine++;

					// extractSection consumes each section through its close tag, so a close tag
					// seen here has no matching opener.
					if (line.contains(Tags.CLOSE_TAG))
						throwNotification(Error.UNOPENED_SECTION);

					else if (line.contains(Tags.DECLARATIONS_TAG) || line.contains(Tags.MEMBERS_TAG) )
					{
						// A line holding both tags is treated as the declarations section.
						currentSection = line.contains(Tags.DECLARATIONS_TAG) ? declarations : members ;
						// A non-empty list means this section's tag already appeared earlier in
						// the file.
						if (!currentSection.isEmpty())
							throwNotification(Error.REPEATED_SECTION);

						// The tag line itself is kept, so the returned text includes the opening
						// and closing marker lines.
						currentSection.add(line);
						extractSection(buffer, currentSection);
					}
				}
			}
		}
		catch (IOException e)
		{
			throw new NotificationException(new Notification(Error.IO_ERROR, fileName, e.toString()));

		}
		// A section whose tag never appears becomes an empty string, so a file without tags gives
		// empty sections rather than the templates.
		return Optional.of(new UserCode(declarations.stream().collect(Collectors.joining("\n")),
				members.stream().collect(Collectors.joining("\n"))));
	}

	private void extractSection(BufferedReader buffer, List<String> currentSection)
			throws IOException, NotificationException
	{
		String line;
		do
		{
			line = buffer.readLine();
			currentLine++;

			// End of file inside a section throws, so the following contains call never sees null.
			if (line == null)
			{
				throwNotification(Error.UNCLOSED_SECTION);
			}
			// An opening tag before the close tag means a section is nested or left unclosed.
			if (line.contains(Tags.DECLARATIONS_TAG) || line.contains(Tags.MEMBERS_TAG))
			{
				throwNotification(Error.MALFORMED_SECTION);
			}

			// The close-tag line is added before the loop condition ends the section.
			currentSection.add(line);

		}
		while (! line.contains(Tags.CLOSE_TAG));

	}


	public Optional<UserCode> loadUserCode(String packageName, String className, Repository repository) throws NotificationException
	{
		return loadUserCode("%s/%s.java".formatted(packageName.replace(".","/"), className), repository);
	}

	private void throwNotification(Error code) throws NotificationException
	{
			// Only the line is known, so the column is always 0.
			throw new NotificationException(new PositionNotification(new Position(currentLine, 0), code, fileName));
	}

	public final class Tags {
		// Marcadores de apertura y cierre de las secciones de código de usuario
		public static final String DECLARATIONS_TAG = "// %% User Declarations";
		public static final String MEMBERS_TAG = "// %% User Members";
		public static final String CLOSE_TAG = "// %% -";

		/**
		 * The templates are built from the tags themselves, so a file written with them parses
		 * back into both sections.
		 */
		public static final String DEFAULT_DECLARATIONS =
				"%s -------------\n\n    // Declarations (e.g. imports) in this section will be preserved. Delete if not needed\n\n%s------------------------------\n"
						.formatted(DECLARATIONS_TAG, CLOSE_TAG);

		public static final String DEFAULT_MEMBERS =
				"    %s -------------------------\n\n        // Methods/attributes in this section will be preserved. Delete if not needed\n\n    %s-------------------------------------\n"
						.formatted(MEMBERS_TAG, CLOSE_TAG);
	}


	/**
	 * Message templates for parser errors; IO_ERROR is given the file name and the exception text.
	 */
	public enum Error  implements ErrorCode {
		UNOPENED_SECTION("%s. Se ha encontrado un cierre de sección y no había abierto ninguna"),
		UNCLOSED_SECTION("%s. Se ha encontrado el final de fichero y no se ha cerrado la sección de código de usuario"),
		MALFORMED_SECTION("%s. Se ha abierto una sección de código de usuario sin cerrar la anterior"),
		REPEATED_SECTION("%s. Sección repetida. Cada sección (header y declarations) sólo puede definirse una vez"),
		IO_ERROR("%s. Error al leer el fichero: '%s'");

		private String messageTemplate;

		Error(String messageTemplate)
		{
			this.messageTemplate = messageTemplate;
		}

		@Override public String messageTemplate()
		{
			return messageTemplate;
		}
	}

}
