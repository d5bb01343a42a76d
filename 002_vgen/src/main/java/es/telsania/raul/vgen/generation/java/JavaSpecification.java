package es.telsania.raul.vgen.generation.java;

import java.util.List;
import java.util.Map;

/**
 * Names that the Java language fixes: its primitive types, their wrapper classes and its
 * reserved words.
 */
public final class JavaSpecification {

	private JavaSpecification() {
	}

	public static final List<String> primitiveTypes = List.of(
			"byte", "short", "int", "long", "float", "double", "boolean", "char");

	public static final List<String> wrappers = List.of(
			"Byte", "Short", "Integer", "Long", "Float", "Double", "Boolean", "Character");

	/** Keywords and the literals true, false and null. */
	public static final List<String> reservedWords = List.of(
			"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
			"continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
			"for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
			"new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
			"super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
			"volatile", "while", "_", "true", "false", "null");

	/** Wrapper class -> primitive type, e.g. "Integer" -> "int". */
	public static final Map<String, String> primitiveFor = Map.of(
			"Byte", "byte", "Short", "short", "Integer", "int", "Long", "long",
			"Float", "float", "Double", "double", "Boolean", "boolean", "Character", "char");
}
