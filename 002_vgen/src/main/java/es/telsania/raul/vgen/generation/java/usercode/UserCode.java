package es.telsania.raul.vgen.generation.java.usercode;

import es.telsania.raul.vgen.debug.Precondition;

/**
 * Snippet de código de usuario
 * Directiva: el contenido no se interpreta, sólo se usa tal cual.
 */
public record UserCode(String declarations, String members)
{
	/**
	 * Either part may be empty but never null. Text is kept verbatim, tag lines included.
	 */
	public UserCode
	{
		Precondition.notNull(declarations);
		Precondition.notNull(members);
	}
}
