/*
 * Home list item preset with the "gopremium" tag on construction.
 */
package app.melvetor.home;

public class PremiumHomeEntry extends HomeItem {
    public PremiumHomeEntry() {
        tag = "gopremium";
    }
}
