/*
 * One-method contract for an object that can be dismissed.
 */
package ui.showcase;

public interface Dismissible {
    void dismiss();
}
