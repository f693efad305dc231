/*
 * Subclass of PendingOpActivity whose onResume only calls the superclass.
 */
package app.anon;

import app.backup.PendingOpActivity;

public class ResumeAwareFragment extends PendingOpActivity
{

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
