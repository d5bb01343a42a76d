/*
 * Launches Main in a separate JVM on the test's own classpath, with the temporary folder as
 * working directory, feeding typed text to stdin and collecting exit status, stdout and stderr
 * into a Run. The tests check that grammar errors are reported under an Errors heading with status
 * 1 and no output folder. They check that, without -y, a refusal, end of input or acceptance at
 * the prompt decides whether code is generated, and that --help prints usage.
 */
package es.telsania.raul.vgen.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs vgen's Main in its own JVM, in a temporary folder, as a new user does.
 */
class MainTest {

    /**
     * JUnit supplies a fresh folder for each test, so the vgen.output and err.txt of one test
     * never reach another.
     */
    @TempDir
    Path temp;

    record Run(int status, String out, String err) {
    }

    List<String> java(String... args) {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(List.of(args));
        return command;
    }

    /**
     * Stderr goes to err.txt rather than a pipe, so only stdout must be drained; closing stdin
     * after the typed text lets the child see end of input.
     */
    Run run(List<String> command, String typed) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).directory(temp.toFile())
                .redirectError(temp.resolve("err.txt").toFile()).start();
        process.getOutputStream().write(typed.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int status = process.waitFor();
        return new Run(status, out, Files.readString(temp.resolve("err.txt")));
    }

    @Test
    void grammarMistakesAreListedUnderErrors() throws Exception {
        // Each case pairs a grammar with the message expected right after the Errors heading,
        // including the line:column prefix for semantic errors.
        List<List<String>> cases = List.of(
                List.of("NODES\nprogram: sentence -> name:string;\n",
                        "2:1: La categoría 'sentence' no ha sido definida en CATEGORIES"),
                List.of("NODES\nprogram -> integer*;\ninteger -> value:int;\n",
                        "3:1: El nombre 'integer' no es válido ya que coincide con una clase wrapper de Java"),
                List.of("CATEGORIES\na: b;\nb: a;\nNODES\nprogram: a;\n",
                        "2:1: Hay un bucle en la herencia de categorías: a -> b -> a"),
                List.of("NODES\nprogram -> name: ;\n",
                        "Análisis detenido debido a errores sintácticos en el fichero de entrada."),
                List.of("NODES\nprogram -> tamaño:int;\nnum -> value:int # note\n;\n",
                        "Análisis detenido debido a errores sintácticos en el fichero de entrada."));
        for (List<String> grammarAndError : cases) {
            Files.writeString(temp.resolve("grammar.txt"), grammarAndError.get(0));
            Run run = run(java("-y", "grammar.txt"), "");

            assertEquals(1, run.status(), run.err());
            assertTrue(run.err().contains("### Errors\n" + grammarAndError.get(1)), run.err());
            // A reported mistake must not surface as a stack trace, and must leave no output
            // folder behind.
            assertFalse(run.err().contains("Exception"), run.err());
            assertFalse(Files.exists(temp.resolve("vgen.output")));
        }
    }

    /** The prompt is answered through a terminal that script opens, and through a pipe. */
    @Test
    void withoutYesTheUserIsAsked() throws Exception {
        Files.writeString(temp.resolve("grammar.txt"), "NODES\nprogram -> name:string;\n");
        // Each argument is wrapped in single quotes because script -c hands the command to a
        // shell.
        String command = String.join(" ", java("grammar.txt").stream().map(arg -> "'" + arg + "'").toList());

        // script gives Main a pseudo-terminal, discards its transcript to /dev/null and, with -e,
        // returns Main's exit status.
        Run stopped = run(List.of("script", "-qec", command, "/dev/null"), "n\n");
        assertEquals(1, stopped.status());
        assertTrue(stopped.out().contains("Do you wish to continue? [y/N]:"));
        assertTrue(stopped.out().contains("Execution stopped by user."));
        assertFalse(Files.exists(temp.resolve("vgen.output")));

        // Empty piped input, so end of input at the prompt, counts as a refusal.
        Run endOfInput = run(java("grammar.txt"), "");
        assertEquals(1, endOfInput.status(), endOfInput.err());
        assertTrue(endOfInput.out().contains("Execution stopped by user."));

        Run piped = run(java("grammar.txt"), "y\n");
        assertEquals(0, piped.status(), piped.err());
        assertTrue(Files.exists(temp.resolve("vgen.output/src/ast/Program.java")));

        Run accepted = run(List.of("script", "-qec", command, "/dev/null"), "y\n");
        // Under script, Main's stderr reaches the terminal too, so out rather than err holds any
        // failure text.
        assertEquals(0, accepted.status(), accepted.out());
    }

    @Test
    void helpListsTheOptions() throws Exception {
        Run run = run(java("--help"), "");
        assertEquals(0, run.status());
        assertTrue(run.out().contains("vgen [@<filename>...] [options] <grammar-file.txt>"));
        assertTrue(run.out().contains("--skip-uml"));
    }
}
