/*
 * Static helpers that upper- or lower-case only the first character of a string; an empty input
 * makes charAt(0) throw.
 */
package es.telsania.raul.vgen.extensions;

public final class StringExtension {

	private StringExtension() {
	}

	public static String toUpperFirst(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	public static String toLowerFirst(String name) {
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

}
