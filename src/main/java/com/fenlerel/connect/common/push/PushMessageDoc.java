package com.fenlerel.connect.common.push;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Documents a push message field: platforms, whether required and type, meaning (tab separated). */
@Retention(RetentionPolicy.SOURCE)
public @interface PushMessageDoc
{
    String[] value();
}
