/*
 * Supplies a state string, which ErrorReportWriter stores as state.xml.
 */
package app.errorreport;

public interface StateProvider {
    String getState();
}
