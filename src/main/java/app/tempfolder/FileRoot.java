/*
 * Empty base class with no fields or methods. TempFolderFactory extends it.
 */
package app.tempfolder;

public class FileRoot
{
}
