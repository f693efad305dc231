/*
 * Lets the user pick printers from those the print controller returns for an account, and adds the
 * checked ones. onCreate reads the account from the intent, disables the add button and requests
 * printers with this activity as listener. onPrintersLoaded wraps each printer in a PrinterItem
 * that shares one SelectionState, then fills the list. Checkbox changes update that shared count,
 * which keeps the add button enabled while at least one printer is checked; pressing it passes the
 * checked printers to the controller and finishes with RESULT_OK.
 */
package com.fenlerel.gcp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlerel.RequestPermissionListActivity;
import com.fenlerel.gcp.CloudPrintCallbacks;
import com.fenlerel.gcp.IPrinter;
import com.fenlerel.office.OfficeServices;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import java.util.ArrayList;
import java.util.List;

public class SelectPrinterActivity extends RequestPermissionListActivity implements View.OnClickListener, CloudPrintCallbacks.PrintListener
{
	/**
	 * Shared by all items of one list: it counts checked printers so the add button is toggled
	 * only on the transitions from 0 to 1 and from 1 to 0.
	 */
	private static final class SelectionState
	{
		int checkedCount = 0;
		View addButton;

		SelectionState(View addButton)
		{
			this.addButton = addButton;
		}
	}

	public static final class PrinterItem implements CompoundButton.OnCheckedChangeListener
	{
		private SelectionState state;
		IPrinter printer;
		boolean checked;

		@Override
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			checked = isChecked;
			SelectionState state = this.state;
			if (isChecked)
			{
				state.checkedCount++;
				// Only the first check enables the button; for example, checking two printers
				// gives counts 1 then 2, and unchecking one leaves it enabled at 1.
				if (state.checkedCount == 1)
					state.addButton.setEnabled(true);
			}
			else
			{
				state.checkedCount--;
				if (state.checkedCount == 0)
					state.addButton.setEnabled(false);
			}
		}
	}

	private static final class PrinterAdapter extends ArrayAdapter<PrinterItem>
	{
		public PrinterAdapter(Context context, PrinterItem[] printers)
		{
			super(context, com.fenlerel.libfilemng.AppResources.Ids.list_item_select_printer,
					com.fenlerel.libfilemng.AppResources.MenuIds.printer_name, printers);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			final View view = super.getView(position, convertView, parent);
			final PrinterItem item = getItem(position);
			TextView textName = (TextView) view
					.findViewById(com.fenlerel.libfilemng.AppResources.MenuIds.printer_name);
			textName.setText(item.printer.getName());
			CheckBox checked = (CheckBox) view
					.findViewById(com.fenlerel.libfilemng.AppResources.MenuIds.list_item_check);
			// The listener is cleared before setChecked because a recycled view still carries the
			// previous item's listener, and setChecked would otherwise change that item's flag and
			// the shared count.
			checked.setOnCheckedChangeListener(null);
			checked.setChecked(item.checked);
			checked.setOnCheckedChangeListener(item);
			return view;
		}

		@Override
		public final boolean isEnabled(int position)
		{
			// Rows are not selectable as list items; input comes only through each row's checkbox.
			return false;
		}
	}

	private PrinterItem[] printerItems;
	private CloudPrintCallbacks printController;
	private SelectionState selectionState;

	@Override
	public void onClick(View v)
	{
		if (v.getId() == com.fenlerel.libfilemng.AppResources.MenuIds.add_printer_button)
		{
			//set result here
			List<IPrinter> addedPrinters = new ArrayList<IPrinter>();
			for (PrinterItem printer : printerItems)
			{
				if (printer.checked)
				{
					addedPrinters.add(printer.printer);
				}
			}

			printController.addPrinters(addedPrinters);
			setResult(Activity.RESULT_OK);
			finish();
		}
		else
		{
			// Any other clicked view, here the cancel button, finishes without setting a result.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(com.fenlerel.libfilemng.AppResources.Ids.select_printer);

		this.printController = OfficeServices.getInstance().getPrintController(this);

		Intent intent = getIntent();
		BaseAccount account = (BaseAccount) intent
				.getParcelableExtra("com.fenlerel.office.onlineDocs.SelectAccountActivity.account");

		getListView().setEmptyView(findViewById(android.R.id.empty));

		View addButton = findViewById(
				com.fenlerel.libfilemng.AppResources.MenuIds.add_printer_button);
		addButton.setOnClickListener(this);
		addButton.setEnabled(false);
		selectionState = new SelectionState(addButton);

		View cancelButton = findViewById(
				com.fenlerel.libfilemng.AppResources.MenuIds.cancel_button);
		cancelButton.setOnClickListener(this);

		// Results arrive through onPrintersLoaded, which relies on selectionState having been set
		// above.
		this.printController.requestPrinters(account, "", this);
	}

	@Override
	protected void onDestroy()
	{
		printerItems = null;
		super.onDestroy();
	}

	@Override
	public final void onPrintersLoaded(List<IPrinter> printers)
	{
		// A null or empty list sets no adapter, so the list's empty view stays shown.
		if ((printers != null) && (printers.size() > 0))
		{
			int npr = printers.size();
			PrinterItem[] items = new PrinterItem[npr];
			for (int i = 0; i < npr; i++)
			{
				items[i] = new PrinterItem();
				items[i].printer = printers.get(i);
				items[i].state = selectionState;
			}

			printerItems = items;
			PrinterAdapter adapter = new PrinterAdapter(this, printerItems);
			getListView().setAdapter(adapter);
		}
	}
}
