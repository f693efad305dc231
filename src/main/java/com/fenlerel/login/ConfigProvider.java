/*
 * Supplies the integer version that LoginFactory receives when LoginManager2 creates a login.
 */
package com.fenlerel.login;

public interface ConfigProvider {
    int getVersion();
}
