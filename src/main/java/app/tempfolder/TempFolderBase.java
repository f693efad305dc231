/*
 * Holds a root directory and creates a fixed-name working subdirectory inside it when constructed.
 */
package app.tempfolder;

import java.io.File;

public class TempFolderBase
{
    public File root;
    public File tempDir;

    public TempFolderBase(File r)
    {
        root = r;
        tempDir = new File(root, "_tfp_gd");
        tempDir.mkdirs();
    }
}
