/*
 * Contract for a component that can react to a back action.
 */
package com.fenlerel.web;

public interface BackHandler {
    public void handleBack();
}
