/*
 * Creates the given directory path, including any parents, and wraps it in a TempFolder.
 */
package app.tempfolder;

import java.io.File;

public class TempFolderFactory extends FileRoot
{
    public static TempFolder create(String s)
    {
        File d = new File(s);
        d.mkdirs();
        return new TempFolder(d);
    }
}
