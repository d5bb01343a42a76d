package es.telsania.raul.vgen.generation.java.modelextension;

import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.extensions.StringExtension;

/**
 * Names of the methods that the generated classes give each member: getX() and setX(..), and x()
 * for the stream of a list.
 */
public final class MemberExtension {

	private MemberExtension() {
	}

	public static String getterName(Member member) {
		return "get" + StringExtension.toUpperFirst(member.getName());
	}

	public static String setterName(Member member) {
		return "set" + StringExtension.toUpperFirst(member.getName());
	}

	public static String streamGetterName(Member member) {
		return member.getName();
	}

	/** For example "print.getExpression()". */
	public static String getterInvocation(String reference, Member member) {
		return "%s.%s()".formatted(reference, getterName(member));
	}
}
