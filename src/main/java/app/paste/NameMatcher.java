/*
 * Tests whether a candidate name matches an existing entry in some destination.
 */
package app.paste;

public interface NameMatcher {

    boolean matchesName(String name);
}
