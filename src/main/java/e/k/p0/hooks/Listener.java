/*
 * Empty interface that declares no methods, in the hooks package.
 */
package e.k.p0.hooks;

public interface Listener {
}
