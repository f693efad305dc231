/*
 * Checked IOException subtype with no fields, messages or constructors of its own.
 */
package com.fenlerel.tempFiles;

import java.io.IOException;

public class TempFilesManagerDeadException extends IOException
{
}
