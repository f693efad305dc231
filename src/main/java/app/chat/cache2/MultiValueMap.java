/*
 * Holds a HashMap from each key to a list of values, starting empty.
 */
package app.chat.cache2;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiValueMap<Key, Data> {
    public HashMap<Key, ArrayList<Data>> map;

    public MultiValueMap() {
        map = new HashMap<>();
    }
}
