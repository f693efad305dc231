/*
 * Click listener that asks its MusicController to open the playback queue inside the given drawer
 * browser; the clicked view itself is ignored.
 */
package app.music.controls;

import android.view.View;

import com.fenlerel.files.NorveTroBrowserWithDrawer;

public final class DrawerClick implements View.OnClickListener
{
    public final MusicController owner;
    public final NorveTroBrowserWithDrawer drawer;

    public DrawerClick(MusicController destination, NorveTroBrowserWithDrawer host)
    {
        this.owner = destination;
        this.drawer = host;
    }

    @Override
    public final void onClick(View view)
    {
        owner.openQueue(drawer);
    }
}
