/*
 * Runs a setup step, times it and prints the outcome to standard output. Any Throwable the step
 * throws becomes a logged failure and a fallback value instead of propagating. ObjectMapperUtil
 * builds its mapper through this class.
 */
package com.fenlerel.connect.common.util;

@SuppressWarnings("Duplicates")
public class Initializer {

    public interface Callback<T> {
        T call() throws Throwable;
    }

    public interface VoidCallback extends Callback {
        Void callVoid() throws Throwable;

        void vcall() throws Throwable;

        @Override
        Object call() throws Throwable;
    }

    /**
     * Joins the values with tabs on one line, then prints the stack trace of each Throwable among
     * them.
     */
    private static void log(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append(value.toString()).append("\t");
        }
        System.out.println(sb.toString().trim());
        for (Object value : values) {
            if (value instanceof Throwable) {
                ((Throwable) value).printStackTrace();
            }
        }
    }

    public static void init(String name, VoidCallback callback) {
        init(name, callback, null);
    }

    public static <T> T init(String name, Callback<T> callback) {
        return init(name, callback, null);
    }

    /**
     * Catching Throwable also catches Errors, so an Error during setup is logged and not rethrown.
     * The caller then gets defaultValue, which is null in the two-argument forms.
     */
    public static <T> T init(String name, Callback<T> callback, T defaultValue) {
        long ts = System.currentTimeMillis();
        try {
            T result = callback.call();
            long t = System.currentTimeMillis() - ts;
            log(name + " initialization successfull", t);
            return result;
        } catch (Throwable t) {
            long tt = System.currentTimeMillis() - ts;
            log(name + " initialization failure", tt, t);
        }

        return defaultValue;
    }
}
