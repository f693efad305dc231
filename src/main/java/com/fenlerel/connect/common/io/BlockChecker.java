/*
 * Answers whether an account is blocked; the implementation decides how.
 */
package com.fenlerel.connect.common.io;

public interface BlockChecker {
	boolean isBlocked(String account);
}
