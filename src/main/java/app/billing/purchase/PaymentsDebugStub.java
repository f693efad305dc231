/*
 * Declares an empty public class with no fields or methods, only the implicit default constructor.
 */
package app.billing.purchase;

public class PaymentsDebugStub {
}
