/*
 * Defines a value that is loaded through a callback and then read directly; getResult just
 * delegates to get.
 */
package com.fenlerel.login;

public interface AsyncValue<T> {
    void load(ResultCallback2<T> resultCallback);

    T get();

    default T getResult() {
        return get();
    }
}
