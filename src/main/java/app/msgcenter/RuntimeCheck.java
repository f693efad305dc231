/*
 * Declares one boolean query: whether an implementation is valid at runtime.
 */
package app.msgcenter;

public interface RuntimeCheck {

	public boolean isValidInRuntime();

}
