/*
 * Static helpers that walk generated-model members in a fixed order and hand each grouping level
 * to caller-supplied consumers, so callers decide what text each level produces. Children are
 * grouped by owner symbol: the owner is emitted first, then its children sorted by order.
 * Attributes are grouped twice, by phase and then by declaration, and each level is sorted by its
 * own order value. Each phase gets a start and an end callback around its declarations and
 * attributes. The shorter overloads fill in fixed or no-op consumers and delegate to the
 * five-consumer version.
 */
package es.telsania.raul.vgen.generation.common;

import es.telsania.raul.vgen.ast.member.AbstractMember;
import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.phase.AttributesDeclaration;
import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.symbol.Symbol;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toList;

public final class CodeBuilders {

	public static void buildChildrenByParent(Stream<Child> members, Consumer<Symbol> symbolBuilder,
			Consumer<Child> memberBuilder) {

		// groupingBy collects into a HashMap, so parents are visited in hash order, not sorted;
		// only the children within a parent are sorted. A member whose owner symbol is null makes
		// the collector throw NullPointerException.
		Map<Symbol, List<Child>> childrenBySymbol = members.collect(groupingBy(Member::getOwnerSymbol));

		childrenBySymbol.entrySet().stream().forEach(entry -> {

			var parent = entry.getKey();
			var children = entry.getValue();

			symbolBuilder.accept(parent);

			children.stream().sorted(Comparator.comparingInt(AbstractMember::getOrder)).forEach(memberBuilder);
		});
	}

	public static void buildAttributesByPhase(Stream<Attribute> atributes, Consumer<Phase> phaseStartBuilder,
			Consumer<AttributesDeclaration> declarationBuilder, Consumer<Attribute> attributeBuilder,
			Consumer<Phase> phaseEndBuilder) {

		// Nested grouping gives phase -> declaration -> attributes; a null phase or declaration
		// makes the collector throw NullPointerException.
		var phases = atributes.collect(groupingBy(Attribute::getPhase,
				groupingBy(Attribute::getDeclaration, toList())));

		var sortedPhases = phases.entrySet().stream()
				.sorted(Comparator.comparingInt(entry -> entry.getKey().getOrder()));

		sortedPhases.forEach(phaseEntry -> {

			var phase = phaseEntry.getKey();
			var declarations = phaseEntry.getValue();

			phaseStartBuilder.accept(phase);

			var sortedDeclarations = declarations.entrySet().stream()
					.sorted(Comparator.comparingInt(entry -> entry.getKey().getOrder()));

			sortedDeclarations.forEach(entry -> {

				var declaration = entry.getKey();
				var attributes = entry.getValue();

				declarationBuilder.accept(declaration);

				attributes.stream().sorted(Comparator.comparingInt(AbstractMember::getOrder))
						.forEach(attributeBuilder::accept);
			});

			phaseEndBuilder.accept(phase);

		});

	}

	/**
	 * The header text block starts with an empty line and indents its lines four spaces; since it
	 * already ends in a newline, println's extra line separator leaves a blank line after "//
	 * PHASE name". Declarations produce no output, and no phase end is written.
	 */
	public static void buildAttributesByPhase(Stream<Attribute> attributes, Consumer<Attribute> attributeBuilder,
			CodeWriter out) {
		buildAttributesByPhase(attributes,
				phase -> out.println("""

						    // --------------------------------
						    // PHASE %s
						""", phase.getName()), declaration -> {
				}, attributeBuilder);
	}

	public static void buildAttributesByPhase(Stream<Attribute> atributes, Consumer<Phase> phaseBuilder,
			Consumer<AttributesDeclaration> declarationBuilder, Consumer<Attribute> attributeBuilder) {

		buildAttributesByPhase(atributes, phaseBuilder, declarationBuilder, attributeBuilder, p -> {
		});
	}

}
