package com.box.androidsdk.content.models;

/**
 * Stand-in for the Box Android Content SDK: an object Box sends as JSON.
 */
public abstract class BoxJsonObject extends BoxObject {
}
