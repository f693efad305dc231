package com.fenlerel.libfilemng.trash;

/**
 * Another name of e.k.p0.trash.TrashManager, the recycle bin (move, list, restore, empty).
 */
public class TrashManager extends e.k.p0.trash.TrashManager {
    public TrashManager() {
        super();
    }
}
