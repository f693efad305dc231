/*
 * A function from a client to a result that may throw any Throwable; the task classes here
 * implement it with narrower throws clauses.
 */
package cloud.zalneren.tasks;

public interface ThrowingFunction<CLIENT, RESULT> {
    RESULT apply(CLIENT client) throws Throwable;
}
