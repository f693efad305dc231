package com.box.androidsdk.content.models;

import java.io.Serializable;

/**
 * Stand-in for the Box Android Content SDK: the base of Box's objects.
 */
public abstract class BoxObject implements Serializable {
}
