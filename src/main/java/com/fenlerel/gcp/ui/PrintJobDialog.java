/*
 * Shows the details of one print job in an alert dialog with a single OK button. The constructor
 * stores the printer name and the job. onCreate installs the inflated layout, the title and the
 * button, and onStart then fills each text view from the job, so the layout exists before any view
 * is looked up.
 */
package com.fenlerel.gcp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.gcp.PrintJob;
import com.fenlerel.office.common.R;

public final class PrintJobDialog extends AlertDialog implements DialogInterface.OnClickListener
{
	private String printerName;
	private PrintJob printJob;

	public PrintJobDialog(Context context, String printerName, PrintJob printJob)
	{
		super(context);
		this.printerName = printerName;
		this.printJob = printJob;
	}

	/**
	 * Looks up the format string by resource id and passes it on, so each of these resource
	 * strings is expected to hold one %s slot for param.
	 */
	private void setTextFromResource(TextView view, int stringId, String param)
	{
		setFormattedText(view, getContext().getString(stringId), param);
	}

	private static void setFormattedText(TextView view, String format, String param)
	{
		view.setText(String.format(format, param));
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// -1 is the positive button id, the same one given to the OK button in onCreate.
		if (-1 == which)
		{
			dismiss();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		final int res = R.layout.print_job_dialog;
		setView(inflater.inflate(res, null));
		setTitle(R.string.print_title);

		setCancelable(true);
		setButton(-1, getContext().getString(R.string.ok), this);

		// The view, title and button are set before the superclass call because AlertDialog builds
		// its content from them there.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final void onStart()
	{
		// jobName

		setTextFromResource(
				(TextView) findViewById(R.id.text_name),
				R.string.print_job_name, printJob.getTitle());
		setTextFromResource(
				(TextView) findViewById(R.id.text_created),
				R.string.print_create_time, printJob.getCreateTime());
		setTextFromResource(
				(TextView) findViewById(R.id.text_updated),
				R.string.print_update_time, printJob.getUpdateTime());
		setTextFromResource(
				(TextView) findViewById(R.id.text_num_pages),
				R.string.num_pages_text, String.valueOf(printJob.getPageCount()));
		// The printer label has no format slot of its own, so ": %s" is appended; a label
		// "Printer" and a name "P1" give "Printer: P1".
		setFormattedText(
				(TextView) findViewById(R.id.text_printer),
				getContext().getString(R.string.printer_text) + ": %s", printerName);
		setTextFromResource(
				(TextView) findViewById(R.id.text_status),
				R.string.print_status, printJob.getStatus());

		TextView textMessage = (TextView) findViewById(
				R.id.text_message);
		String message = printJob.getMessage();
		// The message row is made visible only for a non-empty message; otherwise its visibility
		// stays as the layout sets it.
		if ((message != null) && message.length() > 0)
		{
			setTextFromResource(textMessage, R.string.print_message, printJob.getMessage());
			textMessage.setVisibility(View.VISIBLE);
		}
	}
}
