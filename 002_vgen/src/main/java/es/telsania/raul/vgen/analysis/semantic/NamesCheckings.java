package es.telsania.raul.vgen.analysis.semantic;

import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.java.JavaSpecification;
import es.telsania.raul.vgen.notifications.codes.ErrorCode;
import es.telsania.raul.vgen.visitors.VisitorTask;

import java.util.stream.Stream;

/**
 * Every comparison here ignores case, so names like "INT", "string" or "token" are rejected as
 * well.
 */
public class NamesCheckings extends VisitorTask {
	
	/**
	 * Errors to check:
	 * 1. Symbols: name does not collide with a Java primitive type, wrapper or String type
	 * 2. Symbols: name does not colide with a generated class (Position or Token)
	 * 3. Symbols: name does not colide with a generated abstract class by a category
	 * 3. Attributes & Children: name does not collide wit a Java reserved word
	 * 4. Phases: generated visitor name shouldn't collide with a custom phase
	 */
	
	public enum Error implements ErrorCode {
		PRIMITIVE_TYPE("El nombre '%s' no es válido ya que coincide con un tipo primitivo de Java (int, boolean, char, float, ...)"),
		WRAPPER_TYPE("El nombre '%s' no es válido ya que coincide con una clase wrapper de Java (Integer, Boolean, Character, Float, ...)"),
		STRING_TYPE("El nombre '%s' no es válido ya que colisiona con el tipo String de Java"),
		GENERATED_CLASS_COLLISION("El nombre '%s' no es válido ya que coincide con una de las clases auxiliares que genera VGen"),
		ABSTRACT_CLASS_COLLISION("El nombre '%s' no es válido ya que colisionará con la clase abstracta que se generará para la categoría '%s'"),
		GENERATED_VISITOR_COLLISION("El nombre '%s' no es válido ya que coincide con una de los visitors auxiliares que genera VGen"),
		RESERVED_WORD_MEMBER("El nombre '%s' no es válido ya que coincide con una palabra reservada de Java (int, if, while, ...)");
		
		private String messageTemplate; 
		
		Error(String messageTemplate) {
			this.messageTemplate = messageTemplate;
		}

		@Override
		public String messageTemplate() {
			return messageTemplate;
		}
	}
	
	@Override
	protected void visitSymbol(Symbol symbol) {
		
		if (JavaSpecification.primitiveTypes.stream().anyMatch(symbol.getName()::equalsIgnoreCase))
			notify(Error.PRIMITIVE_TYPE, symbol);
		
		if (JavaSpecification.wrappers.stream().anyMatch(symbol.getName()::equalsIgnoreCase))
			notify(Error.WRAPPER_TYPE, symbol);
		
		if (symbol.getName().equalsIgnoreCase("String"))
			notify(Error.STRING_TYPE, symbol);
		
		if (Stream.of("Position", "Token")
				.anyMatch(symbol.getName()::equalsIgnoreCase))
			notify(Error.GENERATED_CLASS_COLLISION, symbol);
		
		if (grammar().categories().map(cat -> "Abstract" + cat.getName()).anyMatch(symbol.getName()::equalsIgnoreCase))
			notify(Error.ABSTRACT_CLASS_COLLISION, symbol, symbol.getName().substring(8));
		
		super.visitSymbol(symbol);
	}
	
	@Override
	protected void visit(Phase phase) {
		
		// Phase names are compared case-insensitively against the visitor class names this class
		// reserves.
		if (Stream.of("Visitor", "DefaultVisitor", "ASTPrinter", "ExceptionThrowerVisitor")
				.anyMatch(phase.getName()::equalsIgnoreCase))
			notify(Error.GENERATED_VISITOR_COLLISION, phase);
		
		super.visit(phase);
	}
	
	@Override
	protected void visitMember(Member member) {
		// Only the member name is checked against the reserved words, not its type.
		if (JavaSpecification.reservedWords.stream().anyMatch(member.getName()::equalsIgnoreCase)) 
			notify(Error.RESERVED_WORD_MEMBER, member);
	}
}
