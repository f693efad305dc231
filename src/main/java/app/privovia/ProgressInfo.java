/*
 * Mutable progress snapshot a task publishes; the service keeps the latest one per task.
 */
package app.privovia;

public class ProgressInfo
{
    public long progress;
    public long max;
    public String title;
    public String message;
    public boolean indeterminate;
    public boolean cancelled;
    public boolean visible = true;
}
