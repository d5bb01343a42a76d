/*
 * Turns grammar source text into an AST by running the ANTLR-generated lexer and parser, and
 * returns it with a Registry of notifications. A read failure ends parsing early with a null AST.
 * Syntax errors still return whatever AST the parser built, plus a PARSING_ERROR notification.
 */
package es.telsania.raul.vgen.analysis.parser;

import es.telsania.raul.vgen.analysis.parser.antlr.GrammarLexer;
import es.telsania.raul.vgen.analysis.parser.antlr.GrammarParser;
import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.core.VGenOutput;
import es.telsania.raul.vgen.notifications.Notification;
import es.telsania.raul.vgen.notifications.Registry;
import es.telsania.raul.vgen.notifications.codes.ErrorCode;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;

public final class Parser {
	
	public enum Error implements ErrorCode {
		
		IO_ERROR("Se ha producido un error error al leer el fichero de entrada."),
		PARSING_ERROR("Análisis detenido debido a errores sintácticos en el fichero de entrada.");
		
		private String messageTemplate; 
		
		Error(String messageTemplate) {
			this.messageTemplate = messageTemplate;
		}

		@Override
		public String messageTemplate() {
			return messageTemplate;
		}
		
	}
	
	/* ---------------------------------------------------------------------- */
	
	public VGenOutput parse(String text) {
		return parse(new StringReader(text));
	}
	
	public VGenOutput parse(Reader source) {
		
		Grammar ast;
		Registry registry = new Registry();
		GrammarLexer lexer = null;
		
		try {
			// CharStreams.fromReader reads the whole source before lexing starts, so any
			// IOException surfaces here and not later during parsing.
			lexer = new GrammarLexer(CharStreams.fromReader(source));
		} catch (IOException e) {
			registry.add(new Notification(Error.IO_ERROR));
			return new VGenOutput(null, registry);
		}
		
		GrammarParser parser = new GrammarParser(new CommonTokenStream(lexer));
		ast = parser.abstractGrammar().ast;
		
		// The syntax error count is checked only after the rule has finished, so the returned AST
		// may be partial whenever PARSING_ERROR is present in the registry.
		if (parser.getNumberOfSyntaxErrors() > 0)
			registry.add(new Notification(Error.PARSING_ERROR));
		return new VGenOutput(ast, registry);
	}
}
