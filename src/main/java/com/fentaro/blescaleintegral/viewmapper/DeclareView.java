/*
 * Runtime-retained field annotation that ViewMapper reads to bind a field to the view with the
 * given id and, optionally, to a click listener.
 */
package com.fentaro.blescaleintegral.viewmapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DeclareView {

	String name() default "";
	String tag() default "";
	int id() default 0;
	String click() default "";
}
