/*
 * Home list item adding no fields or behaviour to HomeItem.
 */
package app.melvetor.home;

public class DefaultHomeEntry extends HomeItem {
}
