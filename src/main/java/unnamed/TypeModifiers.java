/*
 * Meta-annotation that lists modifiers for an annotation type. It is retained in class files but
 * not at runtime, and both the ModifierKind list and the deprecated Modifier list default to
 * empty.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.lang.model.element.Modifier;

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface TypeModifiers {
    ModifierKind[] modifier() default {};

    @Deprecated
    Modifier[] value() default {};
}
