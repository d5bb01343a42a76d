/*
 * Reports member name clashes for each symbol, using the parents and owners that BindingsPhase
 * links. It checks own children and own attributes for duplicates, and checks every pair of parent
 * categories for same-named members with different types. It also compares own members against
 * inherited ones, and children against attributes across the full own-plus-inherited set. All
 * comparisons ignore case, and the checks only notify without changing anything.
 */
package es.telsania.raul.vgen.analysis.semantic;

import es.telsania.raul.vgen.ast.AST;
import es.telsania.raul.vgen.ast.member.AbstractMember;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.notifications.codes.ErrorCode;
import es.telsania.raul.vgen.notifications.codes.NotificationCode;
import es.telsania.raul.vgen.visitors.VisitorTask;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MembersCollisionsCheckings extends VisitorTask {
	
	public enum Error implements ErrorCode {
		
		REPEATED_OWN_CHILDREN("'%s' tiene más de un hijo con el nombre '%s'"),
		REPEATED_OWN_ATTRIBUTES("'%s' tiene más de un atributo con el nombre '%s'"),
		PARENTS_INCOMPATIBILITY("El símbolo '%s' no puede heredar de '%s' "
							+ "y de '%s'. Tienen un miembro '%s' con el mismo nombre pero distinto tipo"),
		/**
		 * The explicit %1$s, %2$s and %3$s indices let callers pass member, symbol and owner names
		 * in that order while the message mentions the symbol first.
		 */
		INHERITED_CHILDREN_COLLISION("El símbolo '%2$s' tiene un hijo '%1$s'"
							+ " cuyo nombre coincide con otro heredado de '%3$s'"),
		INHERITED_ATTRIBUTES_COLLISION("El símbolo '%2$s' tiene un atributo '%1$s'"
							+ " cuyo nombre coincide con otro heredado de '%3$s'"),
		ATTRIBUTE_NAME_COLLISION("El símbolo '%s' tiene o hereda un hijo y un atributo con el mismo nombre: '%s'");
		
		private String messageTemplate; 
		
		Error(String messageTemplate) {
			this.messageTemplate = messageTemplate;
		}

		@Override
		public String messageTemplate() {
			return messageTemplate;
		}
	}
	
	/* ------------------------------------------------------------------------------------------ */
	
	@Override
	protected void visitSymbol(Symbol symbol) {
		
		notRepeatedOwnMembers(symbol, symbol.ownChildren(), Error.REPEATED_OWN_CHILDREN);
		notRepeatedOwnMembers(symbol, symbol.ownAttributes(), Error.REPEATED_OWN_ATTRIBUTES);
		
		// Each unordered pair of parents is checked exactly once. With fewer than two parents, the
		// outer loop never runs.
		List<Category> parents = symbol.getParents();
		
		// Example with 4 parents: 0-1, 0-2, 0-3, 1-2, 1-3, 2-3
		for (int i = 0; i < parents.size() - 1; i++)
			for (int j = i + 1; j < parents.size(); j++)
				checkCollisionBetweenParents(symbol, parents.get(i), parents.get(j));
		
		// Children are compared only with inherited children, and attributes only with inherited
		// attributes. A child clashing with an attribute is caught by the name check below.
		checkCollisionWithInheritedMembers(symbol, symbol.ownChildren(), symbol.inheritedChildren(), 
				Error.INHERITED_CHILDREN_COLLISION);
		checkCollisionWithInheritedMembers(symbol, symbol.ownAttributes(), symbol.inheritedAttributes(),
				Error.INHERITED_ATTRIBUTES_COLLISION);
		
		// Child and attribute with the same name within the own or inherited members?
		List<String> childrenNames = symbol.allChildren()
										.map(AbstractMember::getName)
										.map(String::toUpperCase)
										.toList();
		
		// Upper-casing both sides makes the match ignore case. One notification is raised per
		// matching attribute, with the name in upper case.
		symbol.allAttributes()
				.map(AbstractMember::getName)
				.map(String::toUpperCase)
				.filter(childrenNames::contains)
				.forEach(name -> notify(Error.ATTRIBUTE_NAME_COLLISION, symbol.start(), symbol.getName(), name));
	}
	
	
	private <T extends Member> void notRepeatedOwnMembers(Symbol symbol, Stream<T> members, NotificationCode errorCode) {
		// Grouping by upper-cased name makes 'value' and 'Value' count as repeats. One
		// notification per group covers the positions of all members in it.
		Stream<Map.Entry<String, List<T>>> repeated = members.collect(Collectors.groupingBy(member -> member.getName().toUpperCase()))
													.entrySet()
													.stream()
													.filter(entry -> entry.getValue().size() > 1);
												
		repeated.forEach(entry ->
				notify(errorCode, entry.getValue().stream().map(AST::start), symbol.getName(), entry.getKey()));
	}
	
	private <T extends Member> void checkCollisionWithInheritedMembers(Symbol symbol, Stream<T> symbolMembers, 
								Stream<T> inheritedMembers, Error error) {
		// The inherited stream is collected into a list because it is scanned once per own member,
		// and a Java stream can be consumed only once.
		List<T> inheritedList = inheritedMembers.toList();
		
		// Every own/inherited pair with equal names is reported separately, and each report points
		// at both positions.
		symbolMembers.forEach(currentMember -> inheritedList.stream()
				.filter(inherited -> inherited.getName().equalsIgnoreCase(currentMember.getName()))
				.forEach(inherited -> notify(error,
						Stream.of(currentMember.start(), inherited.start()),
						currentMember.getName(),
						symbol.getName(),
						inherited.getOwnerSymbol().getName()
				)));
	}
	
	private void checkCollisionBetweenParents(Symbol symbol, Category parentA, Category parentB) {
		// parentB.allMembers() is called afresh for each memberA, since each stream can be
		// traversed only once.
		parentA.allMembers().forEach(memberA -> parentB.allMembers()
				.filter(memberB -> membersCollide(memberA, memberB))
				.forEach(memberB -> notify(Error.PARENTS_INCOMPATIBILITY, Stream.of(memberA.start(), memberB.start()),
						symbol.getName(), parentA.getName(), parentB.getName(), memberA.getName())));
	}
	
	/**
	 * For example, 'left: Expr' in both parents passes, but 'left: Expr' against 'left: Expr*'
	 * collides because the cardinality differs. Names and type names are compared ignoring case.
	 */
	private boolean membersCollide(Member memberA, Member memberB) {
		boolean sameName = memberA.getName().equalsIgnoreCase(memberB.getName());
		boolean sameType = memberA.getTypeName().equalsIgnoreCase(memberB.getTypeName())
								&& memberA.getCardinality() == memberB.getCardinality();
		
		return sameName && !sameType;
	}
}
