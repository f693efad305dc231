/*
 * Groups the marker types for transitions and their fade callbacks.
 */
package ui.showcase;

public interface Transition {
    interface FadeInCallback {}
    interface FadeOutCallback {}
}
