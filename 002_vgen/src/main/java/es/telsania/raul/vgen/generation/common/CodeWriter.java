/*
 * Builds generated source text on top of a Writer through print, println and tab-indented
 * variants, all of which end in the single write path in tryWrite. Formatting overloads run
 * String.formatted before writing, and the newline and tab counts repeat the one-character writes.
 * The stored exception is the only error state: callers write freely, then ask failed() or
 * getException().
 */
package es.telsania.raul.vgen.generation.common;

import java.io.IOException;
import java.io.Writer;

/**
 * Wraps a Writer and never throws on writing. The first IOException is stored, and every later
 * write is skipped; the close still runs. Callers must check failed() afterwards.
 */
@SuppressWarnings("java:S106")
public class CodeWriter implements AutoCloseable {

	private Writer writer;

	/**
	 * Null while every write has succeeded; otherwise the first failure.
	 */
	private IOException exception;

	public CodeWriter(Writer writer) {
		this.writer = writer;
	}

	public void print(String text) {
		tryWrite(() -> writer.write(text));
	}

	/**
	 * A call with no extra arguments resolves to print(String), so text containing a literal % is
	 * written as-is rather than formatted.
	 */
	public void print(String text, String... args) {
		print(text.formatted((Object[]) args));
	}

	public void println(String line) {
		println(line, 1);
	}

	/**
	 * newLines of 0 writes only the line with no terminator.
	 */
	public void println(String line, int newLines) {
		print(line);
		newLines(newLines);
	}

	public void println(String line, String... args) {
		println(line, 1, args);
	}

	public void println(String line, int newLines, String... args) {
		print(line, args);
		newLines(newLines);
	}

	public void tab(String line) {
		tab(1, line, 1);
	}

	public void tab(int tabs, String line) {
		tab(tabs, line, 1);
	}

	public void tab(String line, int newLines) {
		tab(1, line, newLines);
	}

	/**
	 * Tabs come before the text, so tab(2, "x", 1) writes two tab characters, then x, then one
	 * line separator.
	 */
	public void tab(int tabs, String line, int newLines) {
		tab(tabs);
		println(line, newLines);
	}

	public void tab(String line, String... args) {
		tab(1, line, 1, args);
	}

	public void tab(int tabs, String line, String... args) {
		tab(tabs, line, 1, args);
	}

	public void tab(String line, int newLines, String... args) {
		tab(1, line, newLines, args);
	}

	public void tab(int tabs, String line, int newLines, String... args) {
		tab(tabs);
		println(line, newLines, args);
	}

	public void twoTabs(String line) {
		tab(2, line);
	}

	public void twoTabs(String line, int newLines) {
		tab(2, line, newLines);
	}

	public void twoTabs(String line, String... args) {
		tab(2, line, args);
	}

	public void twoTabs(String line, int newLines, String... args) {
		tab(2, line, newLines, args);
	}

	/**
	 * Uses the platform separator, so output differs between systems, and text-block newlines
	 * ("\n") may mix with it.
	 */
	public void newLine() {
		print(System.lineSeparator());
	}

	public void newLines(int count) {
		for (int i = 0; i < count; i++)
			newLine();
	}

	public void tab() {
		print("\t");
	}

	public void tab(int count) {
		for (int i = 0; i < count; i++)
			tab();
	}

	/**
	 * An error on close is recorded only when no write error came first, so getException keeps the
	 * earliest failure.
	 */
	@Override
	public void close() {
		try {
			writer.close();
		} catch (IOException e) {
			if (exception == null)
				exception = e;
		}
	}

	@SuppressWarnings("java:S112")
	private void tryWrite(WritingJob job) {
		try {
			if (exception == null)
				job.write();
		} catch (IOException e) {
			exception = e;
		}
	}

	public boolean failed() {
		return exception != null;
	}

	public IOException getException() {
		return exception;
	}

	@FunctionalInterface
	interface WritingJob {
		void write() throws IOException;
	}

}
