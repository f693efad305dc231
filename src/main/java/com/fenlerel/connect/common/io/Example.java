package com.fenlerel.connect.common.io;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Documents an example value of a remote parameter or bean field; read by no code. */
@Retention(RetentionPolicy.SOURCE)
public @interface Example
{
    String value() default "";
}
