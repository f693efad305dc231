/*
 * An empty class with no fields, methods or constructors declared.
 */
package app.about;

public class BackupPlaceholder {}
