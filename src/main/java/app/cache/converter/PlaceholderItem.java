/*
 * Declares an empty public class with no fields or methods.
 */
package app.cache.converter;

public class PlaceholderItem {}
