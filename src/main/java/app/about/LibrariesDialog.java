/*
 * Full-screen dialog that reads an HTML page from the app's assets and shows it as styled text in
 * a TextView. The constructor does all the work. It sets the layout, the title and a back arrow
 * that dismisses the dialog, reads the asset, and records in contentLoaded whether the read
 * worked. show() uses that flag to decide whether the dialog appears.
 */
package app.about;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.filemano.R;

import app.share.FullscreenDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LibrariesDialog extends FullscreenDialog {
	public final boolean contentLoaded;

	public LibrariesDialog(final Context context, final String html) {
		super(context, 0, R.layout.msoffice_fullscreen_dialog, false);

		setContentView(R.layout.view_html_doc_dialog);

		boolean wasLoaded = false;

		setTitle(R.string.libraries_used);
		setNavigationIconRes(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LibrariesDialog.this.dismiss();
			}
		};
		toolbar.setNavigationOnClickListener(listener);

		String source;
		// html is an asset path, opened as UTF-8. Lines are joined with CRLF, which Html.fromHtml
		// treats as plain whitespace, so the page's own markup controls the line breaks.
		try (final BufferedReader source1 = new BufferedReader(new InputStreamReader(context.getAssets().open(html), "UTF-8"))) {
			StringBuilder result = new StringBuilder();
			String nextLine;
			while ((nextLine = source1.readLine()) != null) {
				result.append(nextLine).append("\r\n");
			}
			source = result.toString();
			wasLoaded = true;
		} catch (IOException e) {
			Log.e(LibrariesDialog.class.getSimpleName(), e.toString());

			// The fallback is still set as the text so the view is not empty. contentLoaded stays
			// false, so show() never displays it.
			source = "<html><body><em>Sorry,<br> but it seems<br> what you are looking for<br> is not here at that moment ...</em></body></html>";
		}
		Spanned result = Html.fromHtml(source);
		final TextView docView = (TextView) findViewById(R.id.doc_view);
		docView.setText(result);

		// A local is used because a final field cannot be assigned on both the try path and the
		// catch path.
		contentLoaded = wasLoaded;
	}

	@Override
	public void show () {
		// show only when the asset could be read
		if (contentLoaded) {
			try {
				super.show();
			} catch (Throwable th) {
				// failures to show the dialog are ignored
			}
		}
	}
}
