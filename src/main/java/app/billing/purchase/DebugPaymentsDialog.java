package app.billing.purchase;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenlerel.awt.Color;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.filemano.R;
import com.fenlerel.registration2.types.PricingPlan;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import com.fenlerel.office.util.DialogUtils;
import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.helpers.AppHelpers;
import app.overlay.api.OverlayConfig;
import app.share.ConfirmMenuListener;
import app.share.FullscreenDialog;
import app.share.picker.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugPaymentsDialog extends FullscreenDialog implements
        FullscreenDialog.ConfirmCallback,
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener {
    /**
     * Shared by list rows, editors and the save path: day.month.year with 24-hour time to the
     * second. Text that does not match, such as "infinite", "error" or an empty string, fails to
     * parse and is treated as no date.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    public EditText paymentIdEdit;
    public ListView savedPaymentsList;
    public Spinner inAppSpinner;
    public Spinner periodSpinner;
    public Button togglePremiumButton;
    public Button clearPremiumButton;
    public Button saveButton;
    public Button generateNewButton;
    public Button generateNextButton;
    public TextView dateView;
    public Button dateChangeTimeButton;
    public Button dateChangeDateButton;
    public TextView validFromView;
    public Button validFromChangeTimeButton;
    public Button validFromChangeDateButton;
    public TextView validToView;
    public View refreshIdButton;

    /**
     * Refilled from disk by reloadList; list positions and selectedIndex refer to this order.
     */
    public ArrayList<PaymentRecord> payments = new ArrayList<PaymentRecord>();
    /**
     * -1 means no row is highlighted or loaded into the editors.
     */
    public int selectedIndex = -1;
    /**
     * Tells the shared time and date callbacks which field to change: true for dateView, false for
     * validFromView.
     */
    public boolean editingDate = false;
    /**
     * Every entry offered in the in-app spinner starts with this prefix, so saved records always
     * pass the filter in loadPayments.
     */
    public static final String testProductPrefix = "com.fenlerel.fileman.premium" + ".test.";

    public DebugPaymentsDialog(Context context) {
        super(context, 0, R.layout.msoffice_fullscreen_dialog, false);
    }

    /**
     * Cached after the first successful lookup; stays null while the folder cannot be created, so
     * the next call tries again.
     */
    public static File paymentsDir;

    public static void ensureDirectory() {
        if (paymentsDir != null)
            return;

        File pays = new File(Environment.getExternalStorageDirectory(), "MSConnectPayments");
        // An existing folder is reused; only a failed mkdir leaves paymentsDir null.
        if (!pays.exists() && !pays.mkdir()) {
            // The failure is reported only when payment debugging is on; otherwise callers just
            // find paymentsDir null and return.
            if (LicenseManager.debugPayments) {
                BaseApplication.mainHandler.post(LoadErrorLogger.INSTANCE);
            }
        } else {
            paymentsDir = pays;
        }
    }

    /**
     * Appends the test payments stored under paymentsDir to the given list without clearing it
     * first. A missing or unreadable folder adds nothing.
     */
    public static void loadPayments(ArrayList<PaymentRecord> payments) {
        ensureDirectory();
        if (paymentsDir == null)
            return;
        File[] files = paymentsDir.listFiles(f -> f.getPath().endsWith(".payment"));
        if (files == null)
            return;

        // A file that fails to read or parse is not dropped at once. Fields set before the failure
        // stay, so it is kept if an id was read.
        for (File f : files) {
            PaymentRecord payment = new PaymentRecord();
            try {
                FileInputStream fis = new FileInputStream(f);
                byte[] tmp = CommonUtils.readFully(fis);
                String s = new String(tmp);
                JSONObject o = new JSONObject(s);
                if (o.has("id"))
                    payment.setId(o.getString("id"));
                if (o.has("inAppItemId"))
                    payment.setInAppItemId(o.getString("inAppItemId"));
                if (o.has("origin"))
                    payment.setOrigin(o.getString("origin"));
                if (o.has("product"))
                    payment.setProduct(o.getString("product"));

                // One Calendar is reused for all four timestamps. Each Date is taken out with
                // getTime before the next set, so the values stay separate.
                Calendar c = Calendar.getInstance();
                if (o.has("validFrom")) {
                    c.setTimeInMillis(o.getLong("validFrom"));
                    payment.setValidFrom(c.getTime());
                }
                if (o.has("validTo")) {
                    c.setTimeInMillis(o.getLong("validTo"));
                    payment.setValidTo(c.getTime());
                }
                if (o.has("validIntFrom")) {
                    c.setTimeInMillis(o.getLong("validIntFrom"));
                    payment.validIntFrom = c.getTime();
                }
                if (o.has("validIntTo")) {
                    c.setTimeInMillis(o.getLong("validIntTo"));
                    payment.validIntTo = c.getTime();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Records loaded here always get an empty payload.
            payment.setPayload(new HashMap<>());

            // keep only payments for TESTs

            if (payment.getId() == null || payment.getId().length() <= 0)
                continue;

            // Kept only with an inAppItemId that has the test prefix, or with any inAppItemId
            // while debug payments and IAP test mode are both on.
            if (payment.getInAppItemId() != null &&
                    (payment.getInAppItemId().startsWith(testProductPrefix) ||
                            (LicenseManager.debugPayments && ErrorUtils.isIapTestMode()))
                            )
            payments.add(payment);
        }
    }

    /**
     * Writes one JSON file per id. Saving the same id again replaces the earlier file.
     */
    public static void savePayment(PaymentRecord payment) {
        ensureDirectory();
        if (paymentsDir == null)
            return;

        File file = new File(paymentsDir, payment.getId() + ".payment");

        JSONObject o = new JSONObject();
        try {
            o.put("id", payment.getId());
            // org.json drops a key whose value is null, so null text fields are absent from the
            // file and stay null on load.
            o.put("inAppItemId", payment.getInAppItemId());
            o.put("origin", payment.getOrigin());
            o.put("product", payment.getProduct());
            // Dates are stored as epoch milliseconds, the form loadPayments reads back with
            // getLong.
            if (payment.getValidFrom() != null)
                o.put("validFrom", payment.getValidFrom().getTime());
            if (payment.getValidTo() != null)
                o.put("validTo", payment.getValidTo().getTime());
            if (payment.validIntFrom != null)
                o.put("validIntFrom", payment.validIntFrom.getTime());
            if (payment.validIntTo != null)
                o.put("validIntTo", payment.validIntTo.getTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // A write failure is ignored, so the record just will not show up after the next
            // reload.
            PrintWriter pw = new PrintWriter(file);
            pw.write(o.toString());
            pw.close();
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Shows four time fields for each payment: the server window from PaymentIn and the device
     * window from PaymentRecord. A null bound reads "infinite".
     */
    public class PaymentListAdapter extends ArrayAdapter<PaymentRecord> {
        public PaymentListAdapter(Context context, ArrayList<PaymentRecord> payments) {
            // order_id is the TextView ArrayAdapter fills by default; getView then replaces its
            // text with the labelled form.
            super(context,
                    R.layout.debug_payment_list_item,
                    R.id.order_id,
                    payments);
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View result = super.getView(position, convertView, parent);

            final PaymentRecord payment = getItem(position);
            TextView orderId = (TextView) result.findViewById(R.id.order_id);
            orderId.setText(Html.fromHtml("<b>Order:</b><br/>" + payment.getId()));

            TextView productId = (TextView) result.findViewById(R.id.product_id);
            productId.setText(Html.fromHtml("<b>InAppItemId:</b><br/>" + payment.getInAppItemId()));

            TextView purchaseTime = (TextView)result.findViewById(R.id.purchase_time);
            String datePurchaseTime = "infinite";
            if (payment.getValidFrom() != null) {
                datePurchaseTime = dateFormat.format(payment.getValidFrom());
            }
            purchaseTime.setText(Html.fromHtml("<b>server from:</b><br/>" + datePurchaseTime));

            TextView purchaseTimeTo = (TextView)result.findViewById(R.id.purchase_time_to);
            String value = "infinite";
            if (payment.getValidTo() != null) {
                value = dateFormat.format(payment.getValidTo());
            }
            purchaseTimeTo.setText(Html.fromHtml("<b>server to:</b><br/>" + value));

            TextView purchaseTimeInternal = (TextView)result.findViewById(R.id.purchase_time_int);
            String dateInternal = "infinite";
            if (payment.validIntFrom != null)
                dateInternal = dateFormat.format(payment.validIntFrom);
            purchaseTimeInternal.setText(Html.fromHtml("<b>device from:</b><br/>" + dateInternal));

            TextView purchaseTimeToInternal = (TextView)result.findViewById(R.id.purchase_time_int_to);
            String validToInternal = "infinite";
            if (payment.validIntTo != null)
                validToInternal = dateFormat.format(payment.validIntTo);
            purchaseTimeToInternal.setText(Html.fromHtml("<b>device to:</b><br/>" + validToInternal));

            // Rows alternate by even and odd position. Subtracting 0x404000 lowers the red and
            // green bytes by 0x40 to tint the selected row. White becomes 0xFFBFBFFF. This needs
            // both bytes to be at least 0x40.
            if (selectedIndex == position) {
                int color = position % 2 == 0 ? Color.LIGHT_GRAY.getArgb() : Color.WHITE.getArgb() ;
                result.setBackgroundColor(color - 0x404000);
            } else {
                int color = position % 2 == 0 ? Color.LIGHT_GRAY.getArgb() : Color.WHITE.getArgb() ;
                result.setBackgroundColor(color);
            }


            // The click goes on the row view itself, so selection runs through selectPayment and
            // its enabled check.
            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPayment(position);
                }
            });
            return result;
        }
    }

    /**
     * Highlights the row and copies its id, dates and period into the editors. A negative or
     * out-of-range index only clears or updates the highlight.
     */
    public final void selectPayment(int index) {
        // The list is disabled while test premium is active, which freezes selection.
        if (!savedPaymentsList.isEnabled())
            return;

        selectedIndex = index;
        if (index >= 0)
            savedPaymentsList.setSelection(index);

        ((PaymentListAdapter) savedPaymentsList.getAdapter()).notifyDataSetChanged();

        if (selectedIndex < 0 || selectedIndex >= payments.size())
            return;

        final PaymentRecord payment = payments.get(selectedIndex);
        paymentIdEdit.setText(payment.getId());
        setDateDisplay(payment.getValidFrom());
        String validFrom = "infinite";
        if (payment.validIntFrom != null)
            validFrom = dateFormat.format(payment.validIntFrom);
        validFromView.setText(validFrom);
        String validTo = "infinite";
        if (payment.validIntTo != null)
            validTo = dateFormat.format(payment.validIntTo);
        validToView.setText(validTo);
        // The spinner is set from the server window length. For example, 10 minutes maps to index
        // 5. A missing bound counts as 0 and gives index 18.
        if (payment.getValidTo() != null && payment.getValidFrom() != null) {
            periodSpinner.setSelection(periodIndexFor(
                payment.getValidTo().getTime() - payment.getValidFrom().getTime()));
        } else {
            periodSpinner.setSelection(periodIndexFor(0));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == togglePremiumButton) {
            // Both branches pass 12 as the activation type. onCreate compares against the same 12
            // to decide whether test premium is on.
            if (!LicenseManager.getInstance().isPremium()) {
                LicenseManager LM = LicenseManager.getInstance();
                synchronized (LM) {
                    LM.setPremiumPurchased(
                            12, null, null,
                            PricingPlan.forOrigin(PricingPlan.Origin.packageName));
                }
                AppHelpers.showToastMessage("Test premium set", Toast.LENGTH_SHORT);
            } else {
                LicenseManager LM = LicenseManager.getInstance();
                LM.setPremiumActivation(12);
                Toast.makeText(BaseApplication.get(), "Test premium unset", Toast.LENGTH_SHORT).show();
            }
            // Closes the sheet after either toggle, so onCreate rebuilds the enabled state next
            // time.
            dismiss();
        }

        if (v == clearPremiumButton) {
            if (LicenseManager.getInstance().isPremium()) {
                LicenseManager LM = LicenseManager.getInstance();
                // Passes the current activation type back in, so any kind of premium is cleared,
                // not only the test one.
                LM.setPremiumActivation(LM.premiumActivationType);
                Toast.makeText(BaseApplication.get(), "Premium unset", Toast.LENGTH_SHORT).show();
            }
            dismiss();
        }
        else if (v == refreshIdButton)
        {
            // Ids have the form "MSC." followed by a random UUID.
            UUID id = UUID.randomUUID();
            paymentIdEdit.setText(AppHelpers.newBuilder("MSC.").append(id.toString()).toString());
        } else if (v == generateNewButton) {
            UUID id = UUID.randomUUID();
            paymentIdEdit.setText(AppHelpers.newBuilder("MSC.").append(id.toString()).toString());

            Date startDate = Calendar.getInstance().getTime();

            setDateDisplay(startDate);
            validFromView.setText(dateFormat.format(startDate));
            refreshValidTo();
        } else if (v == generateNextButton) {
            // The next window starts where the current one ends. With valid-from at 10:00 and a
            // 5-minute period, the new one starts at 10:05. Nothing happens for a period addPeriod
            // does not recognise.
            Date validFrom = parseDate(validFromView);
            if (validFrom != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(validFrom);
                if (!addPeriod(c, periodSpinner.getSelectedItem().toString())) {
                    UUID id = UUID.randomUUID();
                    Date startDate = c.getTime();
                    paymentIdEdit.setText(AppHelpers.newBuilder("MSC.").append(id.toString()).toString());
                    setDateDisplay(startDate);
                    validFromView.setText(dateFormat.format(startDate));
                    refreshValidTo();
                }
            }
        } else if (v == dateChangeTimeButton || v == dateChangeDateButton) {
            Date date = parseDate(dateView);
            if (date == null)
                return;
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Must be set before the picker opens; onTimeSet and onDateSet read it to choose
            // dateView.
            editingDate = true;
            if (v == dateChangeTimeButton) {
                TimePickerDialog d = new TimePickerDialog(
                        getContext(),
                        DebugPaymentsDialog.this,
                        c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE),
                        true);
                DialogUtils.showDialog(d);
            } else if (v == dateChangeDateButton) {
                DatePickerDialog d = new DatePickerDialog(
                        getContext(),
                        DebugPaymentsDialog.this,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                DialogUtils.showDialog(d);
            }
        } else if (v == validFromChangeDateButton || v == validFromChangeTimeButton) {
            Date date = null;
            try {
                date = dateFormat.parse(validFromView.getText().toString());
            } catch (ParseException e) {
            }
            if (date == null)
                return;
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Picker results for this button go to validFromView, which also updates dateView and
            // valid-to.
            editingDate = false;
            if (v == validFromChangeTimeButton) {
                TimePickerDialog d = new TimePickerDialog(
                        getContext(),
                        DebugPaymentsDialog.this,
                        c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE),
                        true);
                DialogUtils.showDialog(d);
            } else if (v == validFromChangeDateButton) {
                DatePickerDialog d = new DatePickerDialog(
                        getContext(),
                        DebugPaymentsDialog.this,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                DialogUtils.showDialog(d);
            }
        }
        else if (v == saveButton)
        {
            // Ids are compared only with the records currently loaded. An id used by a file the
            // filter skipped is overwritten without warning.
            for (PaymentRecord payment : payments) {
                if (paymentIdEdit.getText().toString().equals(payment.getId())) {
                    Toast.makeText(getContext(), "This payment already exists", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            PaymentRecord payment = new PaymentRecord();
            payment.setId(paymentIdEdit.getText().toString());
            Date validFrom = null;
            try {
                validFrom = dateFormat.parse(validFromView.getText().toString());
            } catch (Exception e) {
            }
            // The device window comes from the valid-from and valid-to views. Unparsable text such
            // as "infinite" leaves that bound null.
            payment.validIntFrom = validFrom;
            Date validTo = null;
            try {
                validTo = dateFormat.parse(validToView.getText().toString());
            } catch (Exception e) {
            }
            payment.validIntTo = validTo;
            // From here validTo holds the value from dateView. It becomes the server valid-from,
            // and the server valid-to is that value plus the period.
            validTo =  null;
            try {
                validTo = dateFormat.parse(dateView.getText().toString());
            } catch (Exception e) {
            }
            payment.setValidFrom(validTo);
            if (validTo != null) {
                {
                    Calendar c = Calendar.getInstance();
                    c.setTime(validTo);
                    if (!addPeriod(c, periodSpinner.getSelectedItem().toString())) {
                        payment.setValidTo(c.getTime());
                    }
                }
            }

            {
                String inAppItemId = inAppSpinner.getSelectedItem().toString();
                // The bare prefix entry gets the period text appended, so the stored id ends in
                // the period name.
                if (testProductPrefix.equals(inAppItemId)) {
                    inAppItemId = AppHelpers.newBuilder(inAppItemId)
                        .append(periodSpinner.getSelectedItem().toString()).toString();
                }
                payment.setInAppItemId(inAppItemId);
            }

            savePayment(payment);
            reloadList();
            // Selects the last row of the reloaded list, which depends on the order in which
            // listFiles returns the files.
            selectPayment(payments.size() - 1);
        }
    }

    /**
     * Rebuilds the list from disk and sets a new adapter, so rows always match the files.
     */
    public final void reloadList() {
        payments.clear();
        loadPayments(payments);
        PaymentListAdapter adapter = new PaymentListAdapter(getContext(), payments);
        savedPaymentsList.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View rootView = inflater.inflate(R.layout.debug_payments, null);
        setTitle("Payments");

        toolbar.inflateMenu(R.menu.msoffice_fullscreen_dialog);
        toolbar.getMenu().findItem(R.id.confirm).setTitle("sync now");
        toolbar.setOnMenuItemClickListener(new ConfirmMenuListener(this));
        // The sheet handles its own confirm action.
        callback = DebugPaymentsDialog.this;
        toolbar.setNavigationIcon(com.facebook.R.drawable.abc_ic_clear_material);

        setContentView(rootView);
        super.onCreate(savedInstanceState);

        savedPaymentsList = (ListView) findViewById(R.id.saved_payments);
        paymentIdEdit = (EditText) findViewById(R.id.payment_id);
        periodSpinner = (Spinner) findViewById(R.id.payment_period);
        inAppSpinner = (Spinner) findViewById(R.id.payment_in_app);
        validFromView = (TextView) findViewById(R.id.payment_valid_from);
        validToView = (TextView) findViewById(R.id.payment_valid_to);
        dateChangeTimeButton = (Button) findViewById(R.id.payment_date_change_time);
        dateChangeDateButton = (Button) findViewById(R.id.payment_date_change_date);
        validFromChangeTimeButton = (Button) findViewById(R.id.payment_valid_from_change_time);
        validFromChangeDateButton = (Button) findViewById(R.id.payment_valid_from_change_date);
        dateView = (TextView) findViewById(R.id.payment_date);
        generateNextButton = (Button) findViewById(R.id.payment_generate_next);
        generateNewButton = (Button) findViewById(R.id.payment_generate_new);
        saveButton = (Button) findViewById(R.id.payment_save_sd);
        togglePremiumButton = (Button) findViewById(R.id.toggle_premium);
        clearPremiumButton = (Button) findViewById(R.id.clear_premium);
        refreshIdButton = (View) findViewById(R.id.payment_id_refresh);

        periodSpinner.setOnItemSelectedListener(DebugPaymentsDialog.this);
        inAppSpinner.setOnItemSelectedListener(DebugPaymentsDialog.this);
        generateNewButton.setOnClickListener(DebugPaymentsDialog.this);
        togglePremiumButton.setOnClickListener(DebugPaymentsDialog.this);
        clearPremiumButton.setOnClickListener(DebugPaymentsDialog.this);
        generateNextButton.setOnClickListener(DebugPaymentsDialog.this);
        refreshIdButton.setOnClickListener(DebugPaymentsDialog.this);
        dateChangeTimeButton.setOnClickListener(DebugPaymentsDialog.this);
        dateChangeDateButton.setOnClickListener(DebugPaymentsDialog.this);
        validFromChangeTimeButton.setOnClickListener(DebugPaymentsDialog.this);
        validFromChangeDateButton.setOnClickListener(DebugPaymentsDialog.this);
        saveButton.setOnClickListener(DebugPaymentsDialog.this);

        // These stay disabled until a valid date is shown. setDateDisplay and refreshValidTo turn
        // them on.
        dateChangeTimeButton.setEnabled(false);
        dateChangeDateButton.setEnabled(false);
        validFromChangeTimeButton.setEnabled(false);
        validFromChangeDateButton.setEnabled(false);
        saveButton.setEnabled(false);
        generateNextButton.setEnabled(false);
        paymentIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only for a non-empty id; the text is not otherwise checked.
                saveButton.setEnabled(paymentIdEdit.getText().toString().length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        reloadList();

        // Setting the selection fires onItemSelected, which runs refreshValidTo. Five minutes maps
        // to index 4.
        periodSpinner.setSelection(periodIndexFor(5 * 60 * 1000));

        String[] products = new String[]{
                testProductPrefix,
                AppHelpers.concatStrings(testProductPrefix, "default"),
                AppHelpers.concatStrings(testProductPrefix, "personal"),
                AppHelpers.concatStrings(testProductPrefix, "group"),
                AppHelpers.concatStrings(testProductPrefix, "business"),
                AppHelpers.concatStrings(testProductPrefix, "personal-no-fonts-and-addons"),
                AppHelpers.concatStrings(testProductPrefix, "group-no-fonts-and-addons"),
                AppHelpers.concatStrings(testProductPrefix, "business-no-fonts-and-addons"),
                AppHelpers.concatStrings(testProductPrefix, "premium-one-off"),
                AppHelpers.concatStrings(testProductPrefix, "pro-one-off"),
        };

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(inAppSpinner.getContext(),
                android.R.layout.simple_list_item_1, products);
        inAppSpinner.setAdapter(adapter2);

        boolean testPremium =  12 ==
                LicenseManager.getInstance().premiumActivationType;

        // While test premium is active, every control that could create or pick a payment is
        // disabled; only the premium buttons stay usable.
        if (testPremium) {
            togglePremiumButton.setText("Unset DEBUG Premium");
            MenuItem item = (MenuItem) toolbar.getMenu().findItem(R.id.confirm);
            if (item != null) {
                item.setEnabled(false);
            }
            savedPaymentsList.setEnabled(false);
            paymentIdEdit.setEnabled(false);
            refreshIdButton.setEnabled(false);
            generateNewButton.setEnabled(false);
            periodSpinner.setEnabled(false);
            inAppSpinner.setEnabled(false);
        }
        clearPremiumButton.setEnabled(LicenseManager.getInstance().isPremium());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button refundOneOffs = (Button) findViewById(R.id.refund_oneoffs);
        if (OverlayConfig.getIapProvider() == 10) {
            ViewUtils.show2(refundOneOffs);
            refundOneOffs.setOnClickListener(RefundOneOffsClickListener.INSTANCE);
        }

    }

    /**
     * Runs for both spinners; either change can move valid-to and the next button state.
     */
    @Override
    public void onItemSelected(AdapterView<?> p, View v, int i, long id) {
        refreshValidTo();
        updateNextButton();
    }

    @Override
    public void onNothingSelected(AdapterView<?> p) {
    }

    @Override
    public void onTimeSet(TimePicker p, int hour, int minute) {
        // Rebuilds the time on top of the current value of the target view. If that view no longer
        // parses, it shows "error" and the pick is dropped.
        TextView view = editingDate ? dateView : validFromView;
        Date date = parseDate(view);
        if (date == null) {
            view.setText("error");
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Editing valid-from also moves the server date, which keeps both starts equal.
        if (editingDate) {
            setDateDisplay(c.getTime());
        } else {
            validFromView.setText(dateFormat.format(c.getTime()));
            setDateDisplay(c.getTime()); // Apply valid from to date.
            refreshValidTo();
        }
    }

    @Override
    public void onDateSet(DatePicker p, int year, int month, int day) {
        // Same target rule as onTimeSet; month is zero-based, as Calendar expects.
        TextView view = editingDate ? dateView : validFromView;
        Date date = parseDate(view);
        if (date == null) {
            view.setText("error");
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        if (editingDate) {
            setDateDisplay(c.getTime());
        } else {
            validFromView.setText(dateFormat.format(c.getTime()));
            setDateDisplay(c.getTime()); // Apply valid from to date.
            refreshValidTo();
        }
    }

    public final Date parseDate(TextView view) {
        Date date = null;
        try {
            date = dateFormat.parse(view.getText().toString());
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * Recomputes valid-to as valid-from plus the selected period. An unrecognised period shows
     * "infinite" and an unparsable start shows "error".
     */
    public final void refreshValidTo() {
        Date date = parseDate(validFromView);
        if (date == null) {
            validToView.setText("error");
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        if (addPeriod(c, periodSpinner.getSelectedItem().toString())) {
            validToView.setText("infinite");
        } else {
            validToView.setText(dateFormat.format(c.getTime()));
        }

        // The valid-from pickers need a parsable start, so they are enabled only after one has
        // been read.
        validFromChangeDateButton.setEnabled(true);
        validFromChangeTimeButton.setEnabled(true);
        updateNextButton();
    }

    // Returns true when the period is not recognised, i.e. the payment has no end.
    public static boolean addPeriod(Calendar c, String period) {
        if (period.endsWith("1minute")) {
            c.add(Calendar.MINUTE, 1);
        } else if (period.endsWith("2minute")) {
            c.add(Calendar.MINUTE, 2);
        } else if (period.endsWith("3minute")) {
            c.add(Calendar.MINUTE, 3);
        } else if (period.endsWith("4minute")) {
            c.add(Calendar.MINUTE, 4);
        } else if (period.endsWith("15minute")) {
            c.add(Calendar.MINUTE, 15);
        } else if (period.endsWith("25minute")) {
            c.add(Calendar.MINUTE, 25);
        } else if (period.endsWith("35minute")) {
            c.add(Calendar.MINUTE, 35);
        } else if (period.endsWith("45minute")) {
            c.add(Calendar.MINUTE, 45);
        } else if (period.endsWith("55minute")) {
            c.add(Calendar.MINUTE, 55);
        } else if (period.endsWith("5minute")) {
            c.add(Calendar.MINUTE, 5);
        } else if (period.endsWith("10minute")) {
            c.add(Calendar.MINUTE, 10);
        } else if (period.endsWith("20minute")) {
            c.add(Calendar.MINUTE, 20);
        } else if (period.endsWith("30minute")) {
            c.add(Calendar.MINUTE, 30);
        } else if (period.endsWith("40minute")) {
            c.add(Calendar.MINUTE, 40);
        } else if (period.endsWith("50minute")) {
            c.add(Calendar.MINUTE, 50);
        } else if (period.endsWith("1hour")) {
            c.add(Calendar.HOUR, 1);
        } else if (period.endsWith("monthly")) {
            c.add(Calendar.MONTH, 1);
        } else if (period.endsWith("yearly")) {
            c.add(Calendar.YEAR, 1);
        } else {
            return true;
        }
        return false;
    }

    // Maps a duration to the index of the matching entry in the period spinner.
    public final int periodIndexFor(long millis) {
        if ((millis / 60 / 1000) == 0)
            return 18;
        else if ((millis / 60 / 1000) <= 5)
            return (int) (millis / 60 / 1000) - 1;
        else if (((millis / 60 / 1000) <= 60))
            return (int) ((millis / 60 / 1000) / 5) + 3;
        else if (((millis / 60 / 1000) < 60 * 24 * 32))
            return 16;
        else
            return 17;
    }

    /**
     * Next needs a parsable valid-from and any period other than index 18.
     */
    public final void updateNextButton() {
        generateNextButton.setEnabled(
                parseDate(validFromView) != null &&
                        periodSpinner.getSelectedItemPosition() != 18);
    }

    /**
     * Null clears the date and disables its pickers, because they need a parsable value to start
     * from.
     */
    public final void setDateDisplay(Date date) {
        if (date != null) {
            dateView.setText(dateFormat.format(date));
            dateChangeDateButton.setEnabled(true);
            dateChangeTimeButton.setEnabled(true);
        } else {
            dateView.setText("");
            dateChangeDateButton.setEnabled(false);
            dateChangeTimeButton.setEnabled(false);
        }
    }

    /**
     * Adds the device-side validity window to the server fields inherited from PaymentIn; a null
     * bound means no limit.
     */
    public static class PaymentRecord extends Payments.PaymentIn {
        public Date validIntFrom;
        public Date validIntTo;
    }
}
