/*
 * Second step of a top-up phone-number flow: the user types the number again, and it must exactly
 * match the number passed in as the globalValue extra. Only on a match, with telco, product and
 * amount extras all present and non-empty, is the number saved as this telco's last number and the
 * agreement screen started. The field can also be filled from the contacts picker, whose result
 * arrives in onActivityResult and is cleaned by fillPhoneNumber. Typed numbers go into
 * searchHistory1, which backs the field's autocomplete list. onCreate loads four history sets from
 * PingmobilePrefs and onStop writes them back, so additions made in between reach storage only
 * when the activity stops.
 */
package com.pelneno.mobilereload.mydigi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.util.PreferenceHelper;
import com.pelneno.util.AppUtils;

import java.util.HashSet;
import java.util.Set;

public class ConfirmPhoneNumber extends MaintenanceActivity {

    EditText phoneInput;
    ImageView iconImage, lineImage;
    LinearLayout backgroundLayout;
    TextView labelText;
    EditText phoneEdit;
    String confirmMessage, serviceChargeText, continueLabel, cancelLabel;
    public RelativeLayout mainButton;
    String topupAmount;
    String productId;
    String telcoId;
    String amountId;
    String emptyText = "";
    String serviceType = "0";
    String confirmedPhone;
    TextView telcoNameView;
    String telcoName;

    private SharedPreferences prefs;
    /**
     * Four history sets stored under MobileSearchHistory1 to 4 in PingmobilePrefs; this class adds
     * to and displays only the first, and the other three are written back as they were read.
     */
    private Set<String> searchHistory1, searchHistory2, searchHistory3, searchHistory4;
    RelativeLayout contactPicker;

    String phoneNumber;

    private AutoCompleteTextView phoneAutoComplete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mr_numberconfirm);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        phoneAutoComplete = (AutoCompleteTextView)findViewById(R.id.phone2);

        contactPicker = (RelativeLayout)findViewById(R.id.phoneboo);
        contactPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is sent, but onActivityResult checks neither it nor resultCode;
                // any returned Intent with a data Uri is read as a picked phone entry.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                startActivityForResult(intent, 1);
            }
        });

        Intent siteIntent = getIntent();
        productId = siteIntent.getStringExtra("ProductID");
        telcoId = siteIntent.getStringExtra("TelcoID");
        amountId = siteIntent.getStringExtra("AmountID");
        topupAmount = siteIntent.getStringExtra("topupAmount");

        telcoName = siteIntent.getStringExtra("TelcoName");

        telcoNameView = (TextView) findViewById(R.id.tv1);
        telcoNameView.setText(telcoName);

        iconImage = (ImageView) findViewById(R.id.imageViewd);
        lineImage = (ImageView) findViewById(R.id.imageViewc);
        labelText = (TextView) findViewById(R.id.textView4);
        backgroundLayout = (LinearLayout) findViewById(R.id.LinearViewBG);
        phoneEdit = (EditText) findViewById(R.id.phone2);

        confirmMessage = getResources().getString(
                R.string.confirmphoneno1);
        serviceChargeText = getResources().getString(R.string.servicecharge);
        continueLabel = getResources().getString(R.string.page2_Continuebtn);
        cancelLabel = getResources().getString(R.string.cancel);

        phoneInput = (EditText) findViewById(R.id.phone2);

        Bundle extras = getIntent().getExtras();

        CharSequence code3 = extras.getCharSequence("phone1");

        TextView mydigiText = (TextView) findViewById(R.id.phoneText2);
        mydigiText.setText(code3);

        mainButton = (RelativeLayout) findViewById(R.id.Button01main);
        mainButton.setOnClickListener(new ConfirmClickListener());

        // The stored value has the form telcoName,phone under the telcoName key; it counts as
        // absent when it equals notexist in any case.
        String mobileHistory = PreferenceHelper.loadString(telcoName,
                ConfirmPhoneNumber.this, "Mobile_History");
        String telco = "";
        String mobile = "";

        if (!mobileHistory.equalsIgnoreCase("notexist")) {
            String[] mobileSeg = mobileHistory.split(",");
            if (mobileSeg.length > 0)
                telco = mobileSeg[0];
            if (mobileSeg.length > 1)
                mobile = mobileSeg[1];

            if (telco.equalsIgnoreCase(telcoName)) {
            }

        }

        // Only product ID 2 restyles the screen. Any other value, null included, keeps the
        // layout's own look, because the constant is on the left of equalsIgnoreCase.
        if ("2".equalsIgnoreCase(productId)) {
            iconImage.setImageResource(R.drawable.icon57);
            lineImage.setImageResource(R.drawable.line_yellow);
            backgroundLayout.setBackgroundResource(R.drawable.bgpage);
            labelText.setTextColor(getResources().getColor(R.color.black));
            phoneEdit.setHint("016xxxxxxx");
        }

        final AutoCompleteTextView phoneView = (AutoCompleteTextView)findViewById(R.id.phone2);
        phoneView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down of Enter is used, so one press adds the text once rather than
                // again on key-up; returning true consumes the press so the field does not act on
                // Enter itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // on Enter
                    addToHistory(phoneView.getText().toString(), "1");
                    handled = true;
                }
                return handled;
            }
        });

        prefs = getSharedPreferences("PingmobilePrefs", Context.MODE_PRIVATE);
        // The first set is copied into a new HashSet because it is the one addToHistory changes;
        // the other three are kept as returned and are only handed back in saveHistory.
        searchHistory1 = new HashSet<String>(prefs.getStringSet("MobileSearchHistory1", new HashSet<String>()));
        searchHistory2 = prefs.getStringSet("MobileSearchHistory2", new HashSet<String>());
        searchHistory3 = prefs.getStringSet("MobileSearchHistory3", new HashSet<String>());
        searchHistory4 = prefs.getStringSet("MobileSearchHistory4", new HashSet<String>());

        // Only group 1 has an adapter, so the calls for groups 2 to 4 do nothing.
        refreshHistoryAdapter("1");
        refreshHistoryAdapter("2");
        refreshHistoryAdapter("3");
        refreshHistoryAdapter("4");


    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // A picker closed without a choice gives no data and is skipped. The cursor reads only the
        // first row's number and type, and the finally block closes it even if reading throws.
        if (data != null) {
            Uri uri = data.getData();

            if (uri != null) {
                Cursor c = null;
                try {
                    c = getContentResolver().query(uri, new String[]{
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.TYPE },
                            null, null, null);

                    if (c != null && c.moveToFirst()) {
                        String number = c.getString(0);
                        int type = c.getInt(1);
                        fillPhoneNumber(type, number);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * Removes whitespace, hyphens, plus signs and parentheses, then drops one leading 6. For
     * example, +60 16-123 4567 becomes 60161234567 and then 0161234567. A number that already
     * starts with 0 is set unchanged.
     */
    public void fillPhoneNumber(int type, String number) {
        if (number == null) return;
        number = number.replaceAll("[\\s\\- +()]","");
        // drop the leading country code digit
        if(number.startsWith("6")) {
            phoneAutoComplete.setText(number.substring(1));
        } else {
            phoneAutoComplete.setText(number);
        }

    }

    /**
     * Rebuilds the adapter from an array snapshot of searchHistory1, so suggestions follow the
     * HashSet's iteration order, not the order they were typed; any group other than 1 is ignored.
     */
    private void refreshHistoryAdapter(String group) {
        if(group.equalsIgnoreCase("1")) {
            final AutoCompleteTextView phoneView1 = (AutoCompleteTextView)findViewById(R.id.phone2);
            ArrayAdapter<String> pingFindAdapter = new ArrayAdapter<String>(ConfirmPhoneNumber.this,
                    android.R.layout.simple_list_item_1, searchHistory1.toArray(new String[searchHistory1.size()]));
            phoneView1.setAdapter(pingFindAdapter);
        }
    }

    /**
     * A duplicate is skipped, and the adapter is rebuilt only when the set grows. An empty string
     * is stored like any other value.
     */
    private void addToHistory(String query, String group) {
        if(group.equalsIgnoreCase("1")) {
            if(!searchHistory1.contains(query)) {
                searchHistory1.add(query);
                refreshHistoryAdapter("1");
            }
        }
    }

    private void saveHistory() {
        SharedPreferences me = getSharedPreferences("PingmobilePrefs", Context.MODE_PRIVATE);
        Editor ed = me.edit();
        ed.putStringSet("MobileSearchHistory1",searchHistory1);
        ed.putStringSet("MobileSearchHistory2",searchHistory2);
        ed.putStringSet("MobileSearchHistory3",searchHistory3);
        ed.putStringSet("MobileSearchHistory4",searchHistory4);
        // commit blocks until the write finishes, so the four sets are stored before onStop
        // returns.
        ed.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // saveHistory is the only place the history sets are written, so entries added since
        // onCreate are kept only once the activity reaches onStop.
        saveHistory();
    }

    /**
     * Handles the continue button. It compares the re-typed number with the first page's number,
     * then either moves on to the agreement screen or sends the user back.
     */
    public class ConfirmClickListener implements View.OnClickListener {

        public void onClick(View view) {

            phoneNumber = phoneInput.getText().toString();
            AutoCompleteTextView phoneView1 = (AutoCompleteTextView)findViewById(R.id.phone2);
            // History is updated before any check, so mismatched or short entries are remembered
            // too.
            addToHistory(phoneView1.getText().toString(), "1");



            Bundle extras;
            extras = getIntent().getExtras();

            Intent i = new Intent(getApplicationContext(),
                    ConfirmPhoneNumber.class);

            Bundle bundle = new Bundle();
            bundle.putString("globalValue2", phoneNumber);
            // The raw typed text is handed to DigiApplication on every press, whether or not it
            // matches.
            DigiApplication.setSelectedKey(phoneInput.getText().toString());

            i.putExtras(bundle);


            Bundle newBundle = new Bundle();
            newBundle.putString("phone6", phoneNumber);

            // The comparison is exact and case-sensitive, with no trimming. The first page sent
            // its text untrimmed, so 0161234567 typed here with a trailing space counts as a
            // mismatch. A missing globalValue extra also compares unequal.
            if (bundle.getString("globalValue2").equals(
                    extras.getString("globalValue"))) {

                // Both strings are equal at this point, so taking the first page's copy yields the
                // same number.
                confirmedPhone = extras.getString("globalValue");

                // Null values and empty values are checked in two stages. Either case shows the
                // shared error dialog and stays on this screen.
                if (telcoId == null || productId == null
                        || topupAmount == null) {
                    AppUtils.showErrorDialog(ConfirmPhoneNumber.this);

                } else {
                    if ("".equals(telcoId) || "".equals(productId)
                            || "".equals(topupAmount)) {
                        AppUtils.showErrorDialog(ConfirmPhoneNumber.this);
                    } else {
                        // remember the number entered for this telco
                        String mobileHistory = telcoName + ","
                                + phoneNumber;

                        // Overwrites the entry the first page saved under the same telcoName key
                        // with the confirmed number; the first page prefills its field from that
                        // entry next time.
                        PreferenceHelper.saveString(telcoName, mobileHistory,
                                ConfirmPhoneNumber.this, "Mobile_History");

                        // Keys are renamed on the way: amountId travels as product and productId
                        // as Telco, and service is always 0. CLEAR_TOP closes any activities above
                        // an existing agreement screen instead of stacking a second one.
                        Intent intent = new Intent(ConfirmPhoneNumber.this,
                                Agrement.class);
                        intent.putExtra("topupAmount", topupAmount);
                        intent.putExtra("product", amountId);
                        intent.putExtra("PhoneNumber", confirmedPhone);
                        intent.putExtra("service", serviceType);
                        intent.putExtra("Telco", productId);
                        intent.putExtra("TelcoName", telcoName);
                        intent.putExtra("TelcoID", telcoId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

            } else {

                // Both length branches show the same confirmMessage. The dialog can only be closed
                // with OK, which calls onBackPressed to return to the previous screen.
                if (phoneNumber.trim().length() < 10) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ConfirmPhoneNumber.this);
                    builder.setMessage(confirmMessage);
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    onBackPressed();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ConfirmPhoneNumber.this);
                    builder.setMessage(confirmMessage);
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    onBackPressed();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }

        }

    }
}
