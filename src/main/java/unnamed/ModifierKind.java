/*
 * Java modifier keywords; the constants' order fixes their ordinal values.
 */
package unnamed;

/**
 * The Java modifiers, as TypeModifiers.modifier() takes them.
 */
public enum ModifierKind {
    PUBLIC,
    PROTECTED,
    PRIVATE,
    ABSTRACT,
    DEFAULT,
    STATIC,
    SEALED,
    NON_SEALED,
    FINAL,
    TRANSIENT,
    VOLATILE,
    SYNCHRONIZED,
    NATIVE,
    STRICTFP
}
