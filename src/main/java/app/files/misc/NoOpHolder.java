/*
 * Empty class with no fields, methods or state of its own.
 */
package app.files.misc;

public class NoOpHolder {
}
