/*
 * Test helper that runs the generator as the command line would, with every output folder under
 * one base folder. options builds picocli arguments and parses them into Options. run redirects
 * System.out while VGen runs the TasksBuilder tasks, so the printed reports can be checked
 * afterwards. file and read locate and read what was written, and javaFiles and compile build it
 * with the system Java compiler.
 */
package es.telsania.raul.vgen.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import es.telsania.raul.vgen.core.VGen;
import es.telsania.raul.vgen.main.factories.TasksBuilder;
import es.telsania.raul.vgen.notifications.Registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import picocli.CommandLine;

/**
 * Runs vgen's tasks as Main joins them, with every output folder under one base folder, and
 * compiles what comes out.
 */
class Generation {

    /**
     * Read once when the class loads, relative to the working directory. A missing file throws
     * UncheckedIOException and makes class initialisation fail.
     */
    static final String EXAMPLE = read(Path.of("example", "grammar.txt"));

    final Path base;
    /**
     * Everything the last run printed, set in finally so it is available even when the run throws.
     */
    String printed;

    Generation(Path base) {
        this.base = base;
    }

    /** The options as the command line gives them, with the folders under base. */
    Options options(String... args) {
        List<String> all = new ArrayList<>(List.of(
                "--src-dir=" + base.resolve("src"),
                "--antlr-dir=" + base.resolve("antlr"),
                "--specs-dir=" + base.resolve("specs"),
                "--attgrammars-dir=" + base.resolve("phases"),
                "--visitor-skeleton-dir=" + base.resolve("skeleton"),
                "--codefuncs-dir=" + base.resolve("codefunctions"),
                "--uml-dir=" + base.resolve("uml")));
        // Extra flags follow the folder options, and the grammar file name comes last as the
        // positional argument. The grammar text itself comes from run's StringReader.
        all.addAll(List.of(args));
        all.add("grammar.txt");
        CommandLine commandLine = new CommandLine(new Options());
        commandLine.parseArgs(all.toArray(String[]::new));
        // getCommand gives back the Options instance that picocli filled from the arguments.
        return commandLine.getCommand();
    }

    /** Runs vgen on the grammar text and returns its notifications; what it prints is kept. */
    Registry run(String grammar, String... args) {
        PrintStream console = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make the bytes decode back to exactly what was printed.
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            // incidences gives the Registry with every notification of the run.
            return new VGen().run(new StringReader(grammar), TasksBuilder.createTasks(options(args))).incidences();
        } finally {
            // Restored in finally, so a failing run does not leave System.out redirected for the
            // tests that follow.
            System.setOut(console);
            printed = bytes.toString(StandardCharsets.UTF_8);
        }
    }

    Path file(String path) {
        return base.resolve(path);
    }

    String read(String path) {
        return read(file(path));
    }

    static String read(Path path) {
        try {
            return Files.readString(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static List<Path> javaFiles(Path... folders) throws IOException {
        List<Path> files = new ArrayList<>();
        // try-with-resources closes each folder's walk before the next one is opened.
        for (Path folder : folders)
            try (Stream<Path> walk = Files.walk(folder)) {
                walk.filter(path -> path.toString().endsWith(".java")).forEach(files::add);
            }
        return files;
    }

    /** Compiles the .java files of the folders into classes, failing with javac's messages. */
    static void compile(Path classes, String classPath, Path... folders) throws IOException {
        List<String> args = new ArrayList<>(List.of("-d", classes.toString(), "-cp", classPath));
        javaFiles(folders).forEach(path -> args.add(path.toString()));
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        // The input stream is null, and one buffer takes both output and errors, so every javac
        // message ends up in the assertion text. Any non-zero status fails the test.
        int status = ToolProvider.getSystemJavaCompiler().run(null, messages, messages, args.toArray(String[]::new));
        assertEquals(0, status, messages.toString());
    }
}
