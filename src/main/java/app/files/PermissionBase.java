/*
 * Empty base type that PermissionUtils extends; it declares no members.
 */
package app.files;

public class PermissionBase {
}
