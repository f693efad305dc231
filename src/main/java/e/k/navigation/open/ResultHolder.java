/*
 * Carries either a list of items or an error; each constructor sets one and leaves the other null.
 */
package e.k.navigation.open;

import java.util.List;

public class ResultHolder<T> {
    public List<T> items;
    public Throwable error;

    public ResultHolder(Throwable error) {
        items = null;
        this.error = error;
    }

    public ResultHolder(List<? extends T> items) {
        this.items = (List<T>) items;
        error = null;
    }
}
