/*
 * Temp folder whose resolve() maps a name to a File directly under root, not under tempDir.
 */
package app.tempfolder;

import java.io.File;

public class TempFolder extends TempFolderBase
{
    public TempFolder(File r)
    {
        super(r);
    }

    public File resolve(String s)
    {
        return new File(root, s);
    }
}
