/*
 * Home list item adding an integer account icon and a subtitle string.
 */
package app.melvetor.home;

public class NamedHomeEntry extends HomeItem {
    public int accountIcon;
    public String subtitle;
}
