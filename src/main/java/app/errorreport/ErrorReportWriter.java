/*
 * Builds error_report.zip in a given directory and shares it through a send intent. The
 * constructor opens the zip and writes environment.xml with app and device fields. writeFatality
 * and writeState each add one more XML entry, restarting the same serializer on the shared writer.
 * share then closes the zip and attaches any opened document or native dump. The serializer writes
 * through a TeeWriter built on both the zip writer and textBuffer, which becomes the email body.
 * All entries must be written before share, because share nulls the streams.
 */
package app.errorreport;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Xml;

import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core2.BaseApplication;
import app.files.TeeWriter;
import app.overlay.api.OverlayConfig;
import com.fenlerel.provider.EntryUriProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlSerializer;

public final class ErrorReportWriter {

    public File openedDoc;
    public File nativeDump;
    public File reportZip;
    public ZipOutputStream zipStream;
    public StringWriter textBuffer;
    public TeeWriter writer;
    public XmlSerializer serializer;

    public ErrorReportWriter(File dir) throws Exception {
        // The mkdirs result is ignored; if the directory cannot be created, the FileOutputStream
        // below throws and construction fails.
        dir.mkdirs();
        reportZip = new File(dir, "error_report.zip");
        zipStream = new ZipOutputStream(new FileOutputStream(reportZip));
        ZipEntry ze;
        // The capacity is only a size hint. The buffer starts with two newlines, and each entry
        // appends two more, so the body shows blank lines between sections.
        textBuffer = new StringWriter(3072);
        textBuffer.append("\n\n");

        // UTF-8 here matches the encoding declared by every startDocument call.
        OutputStreamWriter ow = new OutputStreamWriter(zipStream, "UTF-8");
        writer = new TeeWriter(ow, textBuffer);
        serializer = Xml.newSerializer();

        ze = new ZipEntry("environment.xml");
        zipStream.putNextEntry(ze);

        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "environment");
        serializer.startTag("", "report");
        serializer.attribute("", "version", "1");
        serializer.endTag("", "report");
        serializer.startTag("", "product");
        PackageInfo pinfo = BaseApplication.get().getPackageManager().getPackageInfo(BaseApplication.get().getPackageName(), 0);
        serializer.attribute("", "package_name", pinfo.packageName);
        serializer.attribute("", "version_name", pinfo.versionName);
        serializer.attribute("", "version_code", String.valueOf(pinfo.versionCode));
        serializer.attribute("", "channel", OverlayConfig.getAppName());
        serializer.endTag("", "product");
        serializer.startTag("", "platform");
        serializer.attribute("", "BOARD", Build.BOARD);
        serializer.attribute("", "BRAND", Build.BRAND);
        serializer.attribute("", "DEVICE", Build.DEVICE);
        serializer.attribute("", "FINGERPRINT", Build.FINGERPRINT);
        serializer.attribute("", "HOST", Build.HOST);
        serializer.attribute("", "ID", Build.ID);
        serializer.attribute("", "MODEL", Build.MODEL);
        serializer.attribute("", "PRODUCT", Build.PRODUCT);
        serializer.attribute("", "TAGS", Build.TAGS);
        serializer.attribute("", "TIME", String.valueOf(Build.TIME));
        serializer.attribute("", "TYPE", Build.TYPE);
        serializer.attribute("", "USER", Build.USER);
        serializer.endTag("", "platform");
        // endDocument closes the open environment tag and flushes the serializer. The TeeWriter is
        // flushed too, so all text reaches this entry before closeEntry.
        serializer.endDocument();
        writer.flush();

        zipStream.closeEntry();
        textBuffer.append("\n\n");
    }

    public void writeFatality(Throwable e) throws Exception {
        ZipEntry ze = new ZipEntry("fatality.xml");
        zipStream.putNextEntry(ze);
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "fatality");
        // Flushed so the open tag is emitted before the stack trace follows as escaped text;
        // endDocument then closes it.
        serializer.flush();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        // text() escapes characters such as < and &, so a stack trace containing them still yields
        // well-formed XML.
        serializer.text(sw.toString());
        serializer.endDocument();
        writer.flush();
        zipStream.closeEntry();
        textBuffer.append("\n\n");
    }

    public void writeState(StateProvider p) throws IOException {
        String s = p.getState();
        ZipEntry ze = new ZipEntry("state.xml");
        zipStream.putNextEntry(ze);
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "state");
        serializer.flush();
        PrintWriter pw = new PrintWriter(writer);
        // A null state still produces a state.xml entry, holding placeholder text.
        if (s == null)
            serializer.text("No state string found.");
        else
            serializer.text(s);
        pw.flush();
        serializer.endDocument();
        writer.flush();
        zipStream.closeEntry();
        textBuffer.append("\n\n");
    }

    public void share(Activity activity) throws IOException {
        // A non-null serializer means the zip is still open. After the first call the fields are
        // null, so a second share skips closing and resends the finished file.
        if (serializer != null) {
            zipStream.finish();
            zipStream.close();

            // set these to null so, we cannot write the report_zip after sharing it
            serializer = null;
            writer = null;
            zipStream = null;
        }

        // EXTRA_STREAM carries one to three attachments: the zip always, plus the opened document
        // and native dump when set.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/*");
        ArrayList<Uri> uris = new ArrayList<>();
        // From API 26, each file is passed through EntryUriProvider.buildEntryUri; older releases
        // send plain file URIs.
        if (Build.VERSION.SDK_INT >= 26) {
            uris.add(EntryUriProvider.buildEntryUri(Uri.fromFile(reportZip)));

            if (openedDoc != null)
                uris.add(EntryUriProvider.buildEntryUri(Uri.fromFile(openedDoc)));

            if (nativeDump != null) {
                uris.add(EntryUriProvider.buildEntryUri(Uri.fromFile(nativeDump)));
            }
        } else {
            uris.add(Uri.parse("file://" + reportZip.getAbsolutePath()));

            if (openedDoc != null)
                uris.add(Uri.fromFile(openedDoc));

            if (nativeDump != null) {
                uris.add(Uri.fromFile(nativeDump));
            }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"error_report@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Error Report");
        // The body text repeats the XML written to the zip entries, in the same order.
        intent.putExtra(Intent.EXTRA_TEXT, textBuffer.toString());

        CommonUtils.startActivitySafely(activity, Intent.createChooser(intent, BaseApplication.get().getString(R.string.send_report)));
    }
}
