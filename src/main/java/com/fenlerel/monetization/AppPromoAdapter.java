/*
 * Shows a list of promoted apps as cards and sends the user to each app or its store page when a
 * card is tapped. The adapter is built over a list of OurAppsLoader.AppInfo entries.
 * onCreateViewHolder inflates a card, attaches the holder as the card's click listener and caches
 * the padding and placeholder that binding needs. onBindViewHolder then stores the entry in the
 * holder, sets spacing by list position, loads the icon asynchronously and labels the action
 * button. The holder's onClick reads the entry that was bound last.
 */
package com.fenlerel.monetization;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.core2.BaseApplication;
import com.fenlerel.connect.client.utils.DelegatingDrawable;
import com.fenlerel.connect.client.utils.ImageLoader;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.office.analytics.Event;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.util.ErrorReporter;

import java.util.List;

public final class AppPromoAdapter extends RecyclerView.Adapter
{

    /**
     * Holds the bound entry so the click handler knows which app the card stands for.
     */
    public static final class AppPromoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        /**
         * Set on every bind and read in onClick, so a tap always acts on the entry currently shown
         * in this card.
         */
        OurAppsLoader.AppInfo app;
        public View itemView;

        public AppPromoViewHolder(View itemview)
        {
            super(itemview);
            itemView = itemview;
        }

        /**
         * Checks three cases in order and logs an event only if OurAppsLoader allows it. An
         * installed app is launched and logged as OPEN. Otherwise, the embedded dictionary package
         * gets a search intent aimed at its article screen. Anything else opens its store URL and
         * is logged as GET.
         */
        @Override
        public final void onClick(View view)
        {
            if (DialogUtils.isAppInstalled(app.packageName))
            {
                DialogUtils.launchApp(app.packageName);
                if (OurAppsLoader.shouldLogEvents())
                {
                    Event.create("Our Apps - OPEN button pressed").put("App Name", app.name).send();
                }
            } else
            if (DialogUtils.hasPackage("com.fenlerel.msdict.embedded.wireless.oxford.dictionaryofenglish.office") && "com.fenlerel.msdict.embedded.wireless.oxford.dictionaryofenglish.office".equalsIgnoreCase(app.packageName))
            {
                // the embedded dictionary is opened straight at its search screen
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context, not from an activity.
                intent.setFlags(0x10000000);
                intent.setAction("com.fenlerel.msdict.intent.action.DICTIONARY_SEARCH");
                intent.setComponent(new ComponentName(app.packageName, "com.fenlerel.msdict.viewer.ArticleActivity"));
                ErrorReporter.startActivity(BaseApplication.get(), intent);
                if (OurAppsLoader.shouldLogEvents())
                {
                    Event.create("Our Apps - OPEN button pressed").put("App Name", app.name).send();
                }
            } else
            {
                // A store URL that Uri.parse cannot resolve to a handled link is passed on to
                // ErrorReporter.startActivity like any other intent.
                Intent intent = DialogUtils.createViewIntent(Uri.parse(app.storeUrl));
                intent.addFlags(0x10000000);
                ErrorReporter.startActivity(BaseApplication.get(), intent);
                if (OurAppsLoader.shouldLogEvents())
                {
                    Event.create("Our Apps - GET button pressed").put("App Name", app.name).send();
                }
            }
        }
    }


    /**
     * Computed as 8dp in onCreateViewHolder, so it is always set before any bind uses it.
     */
    private int bottomPadding;
    private List<OurAppsLoader.AppInfo> items;
    /**
     * Loaded in onCreateViewHolder and shown in each card until its real icon arrives.
     */
    private Drawable placeholderDrawable;

    public AppPromoAdapter(List<OurAppsLoader.AppInfo> list)
    {
        items = list;
    }

    @Override
    public final int getItemCount()
    {
        // A null list counts as empty, so RecyclerView asks for no rows.
        if (items != null && items != null)
        {
            return items.size();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, int i)
    {
        final AppPromoViewHolder holder = (AppPromoViewHolder)v;
        holder.app = items.get(i);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
        // Unit 1 is COMPLEX_UNIT_DIP, so j is 15dp in pixels, e.g. 45px at density 3.0.
        int j = Math.round(TypedValue.applyDimension(1, 15F, BaseApplication.get().getResources().getDisplayMetrics()));
        int topMargin;
        if (i == 0)
        {
            topMargin = j;
        } else
        {
            topMargin = 0;
        }
        // Only the last card keeps the 15dp bottom margin. With three items, card 0 gets top 15dp
        // and bottom 0, card 1 gets neither, and card 2 gets only the bottom margin. A single card
        // gets both.
        if (i != getItemCount() - 1)
        {
            j = 0;
        }
        if (layoutParams != null)
        {
            layoutParams.setMargins(0, topMargin, 0, j);
        }
        holder.itemView.requestLayout();
        int padding;
        // The last card gets no 8dp padding because its bottom margin already spaces it. The other
        // cards use the padding as the gap between them.
        if (i == getItemCount() - 1)
        {
            padding = 0;
        } else
        {
            padding = bottomPadding;
        }
        holder.itemView.setPadding(0, 0, 0, padding);
        final ImageView view = (ImageView)holder.itemView.findViewById(AppResources.MenuIds.app_promo_image);
        // A fresh wrapper per bind shows the placeholder right away, and the loader callbacks
        // replace its delegate later.
        final DelegatingDrawable drawable = new DelegatingDrawable(placeholderDrawable);
        view.setImageDrawable(drawable);
        ImageLoader.load(holder.app.imageUrl, new ImageLoader.Callback() {

            // If the fallback image also fails, the empty onFailed leaves the placeholder in
            // place.
            @Override
            public final void onFailed()
            {
                // try the fallback image when the primary one fails to load
                ImageLoader.load(holder.app.fallbackImageUrl, new ImageLoader.Callback() {

                    @Override
                    public final void onFailed()
                    {
                    }

                    // Loading the fallback swaps in the same way as the primary image does.
                    @Override
                    public final void onLoaded(Bitmap bitmap)
                    {
                        drawable.setDelegate(new BitmapDrawable(BaseApplication.get().getResources(), bitmap));
                        view.invalidate();
                    }
                });
            }

            @Override
            public final void onLoaded(Bitmap bitmap)
            {
                drawable.setDelegate(new BitmapDrawable(BaseApplication.get().getResources(), bitmap));
                view.invalidate();
            }
        });
        ((TextView)holder.itemView.findViewById(AppResources.MenuIds.app_promo_title)).setText(holder.app.name);
        ((TextView)holder.itemView.findViewById(AppResources.MenuIds.app_promo_body)).setText(holder.app.description);
        TextView action = (TextView)holder.itemView.findViewById(AppResources.MenuIds.app_promo_action);
        // A null or empty package name skips the installed check and shows the GET label.
        if (holder.app.packageName != null && !holder.app.packageName.isEmpty() && DialogUtils.isAppInstalled(holder.app.packageName))
        {
            action.setText(BaseApplication.get().getString(AppResources.StringIds.open));
        } else
        {
            action.setText(BaseApplication.get().getString(AppResources.StringIds.get));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        View itemView = LayoutInflater.from(viewgroup.getContext()).inflate(AppResources.Ids.app_promo_card, viewgroup, false);
        AppPromoViewHolder holder = new AppPromoViewHolder(itemView);
        holder.itemView.findViewById(AppResources.MenuIds.card_view).setOnClickListener(holder);
        // Recomputed for each new holder, but the result depends only on display metrics, so each
        // card gets the same value.
        bottomPadding = Math.round(TypedValue.applyDimension(1, 8F, BaseApplication.get().getResources().getDisplayMetrics()));
        placeholderDrawable = AppCompatDrawableManager.get().getDrawable(BaseApplication.get(), AppResources.DrawableIds.ic_app_placeholder, false);
        return holder;
    }

}
