/*
 * Classifies files into fixed analyzer categories, each with a chart color, a plural string and an
 * icon. The static block runs after every constant exists. It gives Pictures, Music, Videos and
 * Documents MIME type prefixes, and puts file extensions for Documents, Books, Archives and Apks
 * into the shared FileCategories.extensionMap with the category as value. getName and
 * getPluralName read localized text from the app's resources.
 */
package com.fenlerel.libfilemng.fragment.analyze;

import app.core2.BaseApplication;
import com.fenlerel.libfilemng.AppResources.ArrayIds;
import com.fenlerel.libfilemng.AppResources.ColorIds;
import com.fenlerel.libfilemng.AppResources.DrawableIds;
import com.fenlerel.libfilemng.AppResources.PluralIds;

import java.util.Arrays;
import java.util.List;

public enum Category
{
    Pictures(ColorIds.analyzer_category_pictures, PluralIds.analyzer_catplural_pictures, DrawableIds.image),
    Music(ColorIds.analyzer_category_music, PluralIds.analyzer_catplural_music, DrawableIds.audio),
    Videos(ColorIds.analyzer_category_videos, PluralIds.analyzer_catplural_videos, DrawableIds.video),
    Documents(ColorIds.analyzer_category_documents, PluralIds.analyzer_catplural_documents, DrawableIds.doc),
    Books(ColorIds.analyzer_category_books, PluralIds.analyzer_catplural_books, DrawableIds.epub),
    Archives(ColorIds.analyzer_category_archives, PluralIds.analyzer_catplural_archives, DrawableIds.ic_category_archive),
    Apks(ColorIds.analyzer_category_apks, PluralIds.analyzer_catplural_apks, DrawableIds.apk),
    Other(ColorIds.analyzer_category_other, PluralIds.analyzer_catplural_other, DrawableIds.unknown);

    static
    {
        Pictures.setMimePrefixes("image/");
        Music.setMimePrefixes("audio/");
        Videos.setMimePrefixes("video/");
        Documents.setMimePrefixes(
            "application/vnd.oasis",
            "application/vnd.openxmlformats",
            "application/msword",
            "application/vnd.ms-word",
            "application/vnd.ms-excel",
            "application/vnd.ms-powerpoint",
            "text/rtf");
        // Documents is the only category matched both by MIME prefixes and by an extension.
        Documents.registerExtensions("txt");
        Books.registerExtensions("mobi", "epub", "pdf");
        Archives.registerExtensions("rar", "zip", "gz", "bz2", "tar", "7z");
        Apks.registerExtensions("apk");
    }


    public final int colorId;
    private final int pluralId;
    /**
     * The constructor sets this to true for every constant.
     */
    public final boolean changeSelectedTextColor;
    public final int icon;

    Category(int colorId, int pluralId, final int drawableId)
    {
        this.colorId = colorId;
        this.pluralId = pluralId;
        this.changeSelectedTextColor = true;
        this.icon = drawableId;
    }

    /**
     * Stays null for Books, Archives, Apks and Other, because no setMimePrefixes call reaches
     * them.
     */
    List<String> mimePref;

    private void setMimePrefixes(String... list)
    {
        // Arrays.asList gives a fixed-size list backed by the argument array.
        mimePref = Arrays.asList(list);
    }

    private void registerExtensions(String... extList)
    {
        for (String ext : extList)
        {
            FileCategories.extensionMap.put(ext, this);
        }
    }

    public final String getName()
    {
        // Indexes the names array by declaration order, so the array must list the names in the
        // same order as the constants.
        return BaseApplication.get().getResources().getStringArray(ArrayIds.analyzer_category_names)[ordinal()];
    }

    public final String getPluralName(int count, String pathStr)
    {
        // count picks the plural form, and pathStr and count fill the format arguments in that
        // order.
        return BaseApplication.get().getResources().getQuantityString(pluralId, count, pathStr, count);
    }
}
