/*
 * Checks that throw an ApiException with the given code, and the optional message as its reason,
 * when a condition fails; every overload ends in the three-argument assertTrue.
 */
package com.fenlerel.connect.common.io;

public class Asserts {

	/**
	 * Passes if any argument is non-null; no arguments, or all null, throws.
	 */
	public static void assertAnyNotNull(ApiErrorCode apiErrorCode, Object... objects) {
		boolean atLeastOneNotNull = false;
		for (Object object : objects) {
			if (object != null)
				atLeastOneNotNull = true;
		}
		assertTrue(atLeastOneNotNull, apiErrorCode);
	}

	public static <T> void assertIsNull(T object, ApiErrorCode apiErrorCode) {
		assertIsNull(object, apiErrorCode, null);
	}

	public static <T> void assertIsNull(T object, ApiErrorCode apiErrorCode, String logMessage) {
		assertTrue(object == null, apiErrorCode, logMessage);
	}

	public static <T> T assertNotNull(T object, ApiErrorCode apiErrorCode) {
		return assertNotNull(object, apiErrorCode, null);
	}

	/**
	 * Returns the object so a lookup can be checked inline, as in x = assertNotNull(find(),
	 * faeEntryNotFound).
	 */
	public static <T> T assertNotNull(T object, ApiErrorCode apiErrorCode, String logMessage) {
		assertTrue(object != null, apiErrorCode, logMessage);
		return object;
	}

	public static void assertTrue(boolean assertCondition, ApiErrorCode apiErrorCode) {
		assertTrue(assertCondition, apiErrorCode, null);
	}

	public static void assertTrue(boolean assertCondition, ApiErrorCode apiErrorCode, String logMessage) {
		if (!assertCondition)
			throw new ApiException(apiErrorCode, logMessage);
	}
}
