/*
 * Runtime-kept field annotation whose name() replaces the field's own name as the Bundle key that
 * BundleMapper.toBundle writes; an empty name keeps the field name.
 */
package com.fentaro.blescaleintegral.transfer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface BundleField {
	public String name() default "";

	boolean scheme() default false;

	String scheme_type() default "";

	String scheme_id() default "";

	String scheme_push_id() default "";

	String scheme_url() default "";

	String confirmText() default "";

	String confirmLink() default "";

	int startPage() default 0;

	String contentUrl() default "";
}
