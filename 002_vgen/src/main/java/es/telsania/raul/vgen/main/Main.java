package es.telsania.raul.vgen.main;

import es.telsania.raul.vgen.core.Task;
import es.telsania.raul.vgen.core.VGen;
import es.telsania.raul.vgen.core.VGenOutput;
import es.telsania.raul.vgen.main.factories.TasksBuilder;
import es.telsania.raul.vgen.notifications.Notification;
import es.telsania.raul.vgen.notifications.Registry;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Scanner;

import picocli.CommandLine;

/** Main entry point of the application. */
public final class Main {
	
	/** Main entry point of the application. Parameter processing is delegated to picocli, 
	  * which will call {@link #start} with the processed options.  
	  * @param args command line arguments, see {@link Options} for details. */
	public static void main(String... args) { 
		// picocli parses args and runs Options.call(), which calls start(). start() always ends
		// with System.exit, so execute() only returns for --help, --version, bad arguments or an
		// exception thrown from call().
		var exitCode = new CommandLine(new Options())
				.setUsageHelpLongOptionsMaxWidth(25)
				.execute(args);
		// This banner is reached only on the paths where start() did not run to its own exit, so
		// it appears after the help, version or error text.
		printVersion();
		System.exit(exitCode);
	}

	/** Actual function invoked by {@link #main}. It will be called if options is valid.
     * @param options the processed options provided by picocli. */
	public static void start(Options options) {
		printVersion();
		if (!userConfirmation(options)) {
			System.out.println("Execution stopped by user. No change was done.");
			System.exit(1);
		}
		// Tasks are built only after the user confirms, so declining prepares nothing.
		List<Task> tasks = TasksBuilder.createTasks(options);
		try (FileReader reader = new FileReader(options.grammarFile)) {
			VGen vgen = new VGen();
			VGenOutput output = vgen.run(reader, tasks);
			printIncidences(output.incidences());
			// Exits with 1 when the registry holds any error, and with 0 when it holds only
			// warnings or nothing.
			System.exit(output.incidences().hasErrors() ? 1 : 0);
		} catch (FileNotFoundException e) {
			System.err.println("ERROR. No se ha encontrado el fichero '%s': %s"
								.formatted(options.grammarFile, e.getMessage()));
		} catch (IOException e) {
			System.err.println("ERROR. Error de E/S al leer el fichero '%s': %s"
								.formatted(options.grammarFile, e.getMessage()));
		}
		// Reached only when opening or reading the grammar file failed in one of the catches
		// above.
		System.exit(1); 
	}

	private static boolean userConfirmation(Options options) {
		System.out.println();
		// The blank line is printed even when the prompt is skipped.
		if (options.skipConfirmation) { return true; }
		
		System.out.println(("VGen will overwrite classes in '%s'. "
				+ "Only code inside User Code sections will be preserved.%n"
				+ "For greater security, it is HIGHLY recommended to make a git commit before running VGen.")
				.formatted(options.srcDirectory));
		System.out.print("Do you wish to continue? [y/N]: ");
		// Standard input also holds a piped answer, where there is no console.
		Scanner input = new Scanner(System.in);
		String answer = input.hasNextLine() ? input.nextLine() : "";
		System.out.println();
		// Only "y" or "Y" continues. An empty answer, the end of input or anything else counts as
		// No, which is the default shown in the prompt.
		return answer.equalsIgnoreCase("y");
	}

	private static void printIncidences(Registry result) {
		if (result.hasWarnings()) {
			System.err.println();
			System.err.println("### Warnings");
			result.warnings().map(Notification::getMessage).forEach(System.err::println);
			System.out.println();
		}
		if (result.hasErrors()) {
			System.err.println();
			System.err.println("### Errors");
			result.errors().map(Notification::getMessage).forEach(System.err::println);
			System.out.println();
		}
	}	
	
	private static void printVersion() {
		String asciiart = "";
		System.out.print("""

				VGen %s
				%s
				""".formatted(VGen.VERSION, asciiart)
			);
	}	
	
}
