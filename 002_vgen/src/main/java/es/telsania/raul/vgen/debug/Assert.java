package es.telsania.raul.vgen.debug;

/**
 * En esta clase se implementan aserciones. Principalmente se hacen lo mismo que hace cualquier
 * librería de terceros para las pruebas, pero con mayor rendimiento a costa de actuar exclusiva-
 * mente en modo depuración.
 */
public final class Assert {

    /**
     * Every check here is an assert statement. It runs only when assertions are enabled (-ea) and
     * costs nothing otherwise. The message is built only when the check fails.
     */
    public static final void notBlank(String str) {
        assert str != null && !str.isBlank() : "Assert failed: null or empty string";
    }

    /**
     * Permite comprobar que dos elementos son iguales. Es útil para no usar en áreas dinámicas.
     *
     * @param a some element
     * @param b other element
     */
    public static final void areEquals(Object a, Object b) {
        // With assertions on, a null a throws NullPointerException instead of AssertionError. A
        // null b simply fails the check.
        assert a.equals( b )
                : """
                      Assert failed: areEquals(a, b). They should be equals:
                          a = %s
                          b = %s
                      """.formatted(a, b);
    }

    /**
     * Permite comprobar que dos elementos no son iguales. Es útil para no usar en áreas dinámicas.
     *
     * @param a some element
     * @param b other element
     */
    public static final void notEquals(Object a, Object b) {
        assert !a.equals( b )
                : """
                      Assert failed: notEquals(a, b). They shouldn't be equals:
                          a = %s
                          b = %s
                      """.formatted(a, b);
    }

    /**
     * Permite comprobar que dos cosas son el mismo objeto. Es decir, la misma ubicación en memoria.
     *
     * @param a some element
     * @param b other element
     */
    public static final void areSameObject(Object a, Object b) {
        // Compares identity, not equals: two equal but distinct objects fail here.
        assert a == b
                : """
                      Assert failed: areSameObject(a, b). They should be the same object:
                          a = %s
                          b = %s
                      """.formatted(a, b);
    }

    /**
     * Permite comprobar que dos cosas no son el mismo objeto. Es decir, una ubicación diferente
     * en memoria.
     *
     * @param a some element
     * @param b other element
     */
    public static final void notSameObject(Object a, Object b) {
        assert a != b
                : """
                      Assert failed: notSameObject(a, b). They shouldn't be the same object:
                          a = %s
                          b = %s
                      """.formatted(a, b);
    }

}
