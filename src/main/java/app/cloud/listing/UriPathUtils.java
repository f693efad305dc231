/*
 * Pulls pieces out of a URI whose path may hold a '*' wildcard. These are the decoded last
 * segment, the path with each later segment cut at its wildcard, and the parts of the last segment
 * before and after the wildcard.
 */
package app.cloud.listing;

import android.net.Uri;

import java.util.List;

public class UriPathUtils
{
    public static String getDecodedLastSegment(Uri uri)
    {
        final String str = uri.toString();
        int startSeg = str.lastIndexOf('/');
        int endIndex = str.length();

        if (startSeg == endIndex - 1)
        {
            --endIndex;
            startSeg = str.lastIndexOf('/', endIndex - 1);
        }
        ++startSeg;

        return Uri.decode(str.substring(startSeg, endIndex));
    }

    public static String getPathUpToWildcard(Uri uri)
    {
        final List<String> segments = uri.getPathSegments();
        final StringBuilder sb = new StringBuilder();
        // Needs at least one path segment, since get(0) throws on an empty list. The first segment
        // is kept whole and later ones are cut at their first '*', so path /a/b*c/d gives "a/b/d"
        // with no leading slash.
        sb.append(segments.get(0));
        final int N = segments.size();
        for (int i = 1; i < N; ++i)
        {
            sb.append('/');

            final String seg = segments.get(i);
            final int wildcardIndex = seg.indexOf('*');
            if (wildcardIndex >= 0)
            {
                sb.append(seg.substring(0, wildcardIndex));
            }
            else
            {
                sb.append(seg);
            }
        }
        return sb.toString();
    }

    public static String getSuffixAfterWildcard(Uri uri)
    {
        final String str = getDecodedLastSegment(uri);
        // The suffix uses the last '*' and the prefix the first, so "report*.pdf" gives ".pdf" and
        // "report". Without a '*', the suffix is null while the prefix is the whole segment.
        final int wildcardIndex = str.lastIndexOf('*');
        String result;
        if (wildcardIndex >= 0)
        {
            result = str.substring(wildcardIndex + 1);
        }
        else
        {
            result = null;
        }

        return result;
    }

    public static String getPrefixBeforeWildcard(Uri uri)
    {
        final String str = getDecodedLastSegment(uri);
        String result;
        final int wildcardIndex = str.indexOf('*');
        if (wildcardIndex >= 0)
        {
            result = str.substring(0, wildcardIndex);
        }
        else
        {
            result = str;
        }

        return result;
    }


}
