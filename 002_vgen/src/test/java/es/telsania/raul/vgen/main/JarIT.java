/*
 * Runs the packaged jar as a child JVM in a temporary folder and checks that the version from the
 * vgen.version system property is printed by --version, shown in a run's console output and
 * stamped as the first line of the generated AST.java.
 */
package es.telsania.raul.vgen.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runnable jar, which alone carries the version in its manifest.
 */
class JarIT {

    static final String VERSION = System.getProperty("vgen.version");

    static String run(Path folder, String... args) throws Exception {
        // The jar path is made absolute here, against the test JVM's working directory, because
        // the child runs in the temporary folder.
        var command = new java.util.ArrayList<>(java.util.List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", Path.of("target", "vgen.jar").toAbsolutePath().toString()));
        command.addAll(java.util.List.of(args));
        Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        // Output, with stderr merged in, is read fully before waiting so a full pipe can't stall
        // the child.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    @Test
    void versionIsShownAndStampedOnTheGeneratedCode(@TempDir Path temp) throws Exception {
        assertTrue(run(temp, "--version").startsWith(VERSION + System.lineSeparator()));

        String out = run(temp, "-y", "-s", Path.of("example", "grammar.txt").toAbsolutePath().toString());
        assertTrue(out.contains("VGen " + VERSION + System.lineSeparator()), out);

        out = run(temp, "-y", "-a", "-c", "-u", Path.of("example", "grammar.txt").toAbsolutePath().toString());
        // The generated file is expected to use a plain newline, unlike the console checks above.
        assertTrue(Files.readString(temp.resolve("vgen.output/src/ast/AST.java"))
                .startsWith("// Generated with VGen " + VERSION + "\n"));
    }
}
