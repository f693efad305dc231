/*
 * Feeds a text encoding preview with ZIP entry names. The constructor collects the raw name bytes
 * of entries not marked as Unicode, cut to the part after the last slash, and decodeText renders
 * them in a chosen charset. getEncoding reads the saved choice and setEncoding records a new one
 * in entryName. reportError launches the error report screen and then finishes the activity.
 */
package app.archive.zip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.fenlerel.office.ui.textenc.TextEncodingPreview;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.actions.OverlayManager;
import app.cache.zip.SoftFileCache;
import app.errorreport.ErrorReportActivity;
import app.errorreport.FinishRunnable;
import app.errors.ErrorUtils;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.UnicodePathExtraField;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public class ZipNameReader implements TextEncodingPreview.Provider
{
   public Activity activity;
   /**
    * Raw base-name bytes in entry order; stays null if the archive could not be read, in which
    * case decodeText fails, reports the error and returns null.
    */
   public ArrayList<byte[]> rawNames;
   public String entryName;

   public ZipNameReader(Activity activity, Uri uri) {
      this.activity = activity;

      try {

          ZipFile zipFile = (ZipFile) SoftFileCache.getInstance().get(uri);
          ArrayList names = new ArrayList();
          Enumeration entries = Collections.enumeration(zipFile.entries);

          while(entries.hasMoreElements()) {
              ZipArchiveEntry entry = (ZipArchiveEntry)entries.nextElement();
              // Only names with neither the UTF-8 flag nor a Unicode path extra field are taken.
              if (!entry.getGeneralPurposeBit().usesUTF8ForNames() && entry.getExtraField(UnicodePathExtraField.UPATH_ID) == null) {

                  byte[] rawName = entry.getRawName();

                  // keep only the bytes after the last '/'
                  int slashIndex = -1;
                  byte[] bytes = rawName;
                  for(int i = bytes.length - 1; i >= 0; --i) {
                     if (bytes[i] == 47) {
                         slashIndex = i;
                         break;
                     }
                  }

                  byte[] baseName;
                  if (slashIndex != -1) {
                     bytes = rawName;
                     // Example: "a/b.txt" has its slash at index 1, so length is 7 - 1 - 1 = 5 and
                     // "b.txt" is copied; a name ending in "/" becomes an empty array.
                     int length = rawName.length - slashIndex - 1;
                     baseName = new byte[length];

                     for(int j = slashIndex + 1; j < bytes.length; ++j) {
                        baseName[j - slashIndex - 1] = bytes[j];
                     }

                     rawName = baseName;
                  }

                  names.add(rawName);
              }
          }

          this.rawNames = names;
      } catch (IOException e) {
         reportError(e);
      }
   }

   /** The saved choice from "char_encoding_settings", else the platform's default. */
   @Override
   public String getEncoding() {
      String saved = activity.getSharedPreferences("char_encoding_settings", 0).getString("char_encoding", null);
      return saved != null ? saved : java.nio.charset.Charset.defaultCharset().name();
   }

   /** The chosen encoding; ZipDirFragment reopens the archive with it (an empty choice is the default). */
   @Override
   public void setEncoding(String encoding) {
      entryName = encoding.length() == 0 ? java.nio.charset.Charset.defaultCharset().name() : encoding;
   }

   /** The names without the language flag, one a line, decoded with the given encoding; null on failure. */
   @Override
   public CharSequence decodeText(String encoding) {
      try {
         // An empty encoding means the platform default; an unknown name makes Charset.forName
         // throw, and that error is reported and null is returned.
         java.nio.charset.Charset charset = encoding.length() == 0
                 ? java.nio.charset.Charset.defaultCharset() : java.nio.charset.Charset.forName(encoding);
         StringBuilder text = new StringBuilder();
         for (byte[] name : rawNames)
            text.append(charset.decode(java.nio.ByteBuffer.wrap(name))).append('\n');
         return text;
      } catch (Throwable e) {
         reportError(e);
         return null;
      }
   }

   /**
    * Opens ErrorReportActivity with the throwable only when ErrorUtils yields a message for it,
    * and tags the report with the current overlay name; any failure while doing so is swallowed.
    * The finally block posts a FinishRunnable on the UI thread whenever activity is an Activity,
    * whether or not the report was started.
    */
   public final void reportError(Throwable throwable) {
      Activity activity = this.activity;

      try {
         if (ErrorUtils.getErrorMessage(throwable, null, null) != null) {
            Intent intent;
             intent = new Intent(activity, ErrorReportActivity.class);
            if (activity instanceof Activity) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    intent.setFlags(411041792);
                }
            }
             else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

             intent.putExtra("com.fenlerel.office.exceptions.extra.throwable", throwable);

             String name = ((OverlayManager) OverlayConfig.settings).getOverlay().getOverlayName();
             TagManager.setTag("errorReport", name);

             CommonUtils.safeStartActivity(activity, intent);
         }
      } catch (Throwable e) {
         // failures while reporting are ignored
      } finally {
         if (activity instanceof Activity) {
            FinishRunnable finishRunnable = new FinishRunnable(activity);
            activity.runOnUiThread(finishRunnable);
         }

      }

   }
}
