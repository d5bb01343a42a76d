/*
 * Runs md2html's Main in a child JVM over a temporary folder of notes, then checks its exit
 * status, its printed text and the files it writes. Before each test, createInput builds a notes
 * folder with a valid note, a valid note in a subfolder, a note with errors, a note without a
 * title and a file that is not a note. Each test calls run with the answers to type and the flags
 * -y, -n or -m. The output folder is not created beforehand, so a refused run can be shown to
 * write nothing. The expected strings are Main's exact messages, so rewording those messages
 * breaks these tests.
 */
package es.telsania.raul.md2html.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs md2html as a new user does, in its own JVM, and reads what it prints and writes.
 */
class MainTest {

    /**
     * JUnit injects a new temporary folder for each test and removes it afterwards, so one test's
     * files never reach another.
     */
    @TempDir
    Path temp;

    Path input;
    Path output;

    record Run(int status, String out) {
    }

    /**
     * Starts Main with the given arguments, typing the given text at its prompts.
     */
    static Run run(String typed, String... args) throws IOException, InterruptedException {
        // Uses the java launcher and classpath of the JVM running the tests, so the child loads
        // the same compiled Main and libraries.
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(List.of(args));
        // Merging stderr into stdout lets error messages be checked with the same contains calls
        // as normal output.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All answers are written up front and stdin is then closed, so a prompt past the last
        // answer reads end of input instead of blocking the test.
        process.getOutputStream().write(typed.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        // Output is drained before waitFor, because waiting first could hang once the child fills
        // the pipe buffer with its report.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Run(process.waitFor(), out);
    }

    /**
     * Creates missing parent folders, so nested paths such as verbs/irregular.txt can be written
     * directly; PageScriptTest reuses it.
     */
    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    @BeforeEach
    void createInput() throws IOException {
        input = temp.resolve("notes");
        output = temp.resolve("site");
        // A valid note whose example holds a<b inside backticks, used to check escaping on the
        // generated page.
        write(input.resolve("basics.md"), """
                # Basics

                ## Greetings
                hello = hola
                - informal
                ? How do you say `a<b`?: así
                """);
        // A .txt note in a subfolder, expected as verbs__irregular.txt.html and under a verbs
        // header in the index.
        write(input.resolve("verbs/irregular.txt"), """
                # Irregular verbs
                ## Past
                go = fui
                """);
        write(input.resolve("broken.md"), """
                intro before the title
                # Broken
                lonely expression
                ## Section
                odd `backtick = raro
                """);
        // Has no title, so the index lists it as not generated and no page is written for it.
        write(input.resolve("empty.md"), "no title at all\n");
        write(input.resolve("picture.png"), "not a note");
    }

    @Test
    void yesConvertsTheFolderIntoASite() throws Exception {
        // -y stands in for the confirmation, so nothing is typed; broken.md still gets a page
        // while empty.md gets none.
        Run run = run("", "-y", input.toString(), output.toString());

        assertEquals(0, run.status(), run.out());
        for (String name : List.of("index.html", "style.css", "script.js", "basics.md.html",
                "verbs__irregular.txt.html", "broken.md.html")) {
            assertTrue(Files.exists(output.resolve(name)), name);
        }
        assertFalse(Files.exists(output.resolve("empty.md.html")));

        String index = Files.readString(output.resolve("index.html"));
        assertTrue(index.contains("<div class=\"index-header\">verbs</div>"));
        assertTrue(index.contains("<a href=\"verbs__irregular.txt.html\">Irregular verbs</a>"));
        assertTrue(index.contains("<div class=\"not-generated\">empty.md</div>"));

        String page = Files.readString(output.resolve("basics.md.html"));
        assertTrue(page.contains("How do you say <code>a&lt;b</code>?"), page);
        assertTrue(page.contains("<div class=\"translation-text\">hola</div>"));
    }

    @Test
    void reportListsEachFileErrorsAndTheIgnoredFiles() throws Exception {
        // With -n the full report is printed before the refusal, so its lines can be checked
        // without anything being written.
        Run run = run("", "-n", input.toString(), output.toString());

        assertTrue(run.out().contains("1: Content found before chapter title ->\t\"intro before the title\""));
        assertTrue(run.out().contains("3: Expression found outside of section ->\t\"lonely expression\""));
        assertTrue(run.out().contains("5: Backticks must be properly paired"));
        assertTrue(run.out().contains("No chapter title found in file"));
        assertTrue(run.out().contains("a) Found 1 non markdown/txt files"));
        assertTrue(run.out().contains("    # picture.png"));
        // Only empty.md is counted here; broken.md is still generated despite its errors.
        assertTrue(run.out().contains("  -  1 md/txt files that CAN'T be generated."));
    }

    @Test
    void noWritesNothingAndPromptAnswersDecide() throws Exception {
        Run refused = run("", "-n", input.toString(), output.toString());
        assertEquals(1, refused.status());
        assertTrue(refused.out().contains("Aborting HTML generation due to '-n' flag."));
        assertFalse(Files.exists(output));

        // Only a plain y continues; "yes" aborts with status 1.
        Run aborted = run("yes\n", input.toString(), output.toString());
        assertEquals(1, aborted.status());
        assertTrue(aborted.out().contains("Continue? [y/N]:"));
        assertTrue(aborted.out().contains("Aborted by user."));
        assertFalse(Files.exists(output));

        Run accepted = run("y\n", input.toString(), output.toString());
        assertEquals(0, accepted.status(), accepted.out());
        assertTrue(Files.exists(output.resolve("index.html")));
    }

    @Test
    void nonEmptyOutputFolderAsksBeforeMixingUnlessM() throws Exception {
        // The existing file makes the output folder non-empty, which triggers the mixing warning.
        write(output.resolve("old.html"), "kept");

        Run refused = run("n\n", "-y", input.toString(), output.toString());
        assertEquals(1, refused.status());
        assertTrue(refused.out().contains("Warning: Output folder is not empty."));
        assertFalse(Files.exists(output.resolve("index.html")));

        // Without -y two prompts appear, so two answers are typed.
        Run bothAnswered = run("y\ny\n", input.toString(), output.toString());
        assertEquals(0, bothAnswered.status(), bothAnswered.out());
        assertTrue(Files.exists(output.resolve("index.html")));
        Files.delete(output.resolve("index.html"));

        // -m skips the warning and leaves old.html beside the new files.
        Run mixed = run("", "-y", "-m", input.toString(), output.toString());
        assertEquals(0, mixed.status());
        assertFalse(mixed.out().contains("Warning: Output folder is not empty."));
        assertTrue(Files.exists(output.resolve("index.html")));
        assertTrue(Files.exists(output.resolve("old.html")));
    }

    @Test
    void badArgumentsPrintTheHelp() throws Exception {
        // An unknown flag, a missing output folder and flags joined as -my each print the usage
        // and exit with 1.
        for (String[] args : List.of(new String[] { "-x", "in", "out" }, new String[] { "in" },
                new String[] { "-my", "in", "out" })) {
            Run run = run("", args);
            assertEquals(1, run.status());
            assertTrue(run.out().contains("Usage: java -jar md2html.jar [-m] [-y] [-n] <input-folder> <output-folder>"));
        }
    }

    @Test
    void missingInputFolderFails() throws Exception {
        Run run = run("", "-y", temp.resolve("nowhere").toString(), output.toString());
        assertEquals(1, run.status());
        assertTrue(run.out().contains("The specified folder does not exist or is not a directory"));
        assertFalse(new File(output.toString()).exists());
    }
}
