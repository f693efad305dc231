package com.fenlerel.connect.common.io;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Documents a remote method, parameter or bean field; read by no code. */
@Retention(RetentionPolicy.SOURCE)
public @interface Description
{
    String value();
}
