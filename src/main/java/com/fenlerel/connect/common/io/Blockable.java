/*
 * Runtime annotation on methods that names a ResultBuilder.AbstractResultBuilder subclass,
 * available through reflection.
 */
package com.fenlerel.connect.common.io;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Blockable {

	Class<? extends ResultBuilder.AbstractResultBuilder> value();
}
