package app.privovia;

public final class PrivoViaUtils
{
    /**
     * The argument is unused, so every task gets the same answer.
     */
    public static boolean shouldRunInForeground(PrivoVia task)
    {
        // Tasks are never run in the foreground
        return false;
    }
}
