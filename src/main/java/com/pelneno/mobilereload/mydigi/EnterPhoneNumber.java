/*
 * First step of the top-up phone-number flow. It prefills the field with the last number saved for
 * this telco and accepts the typed number only if it is non-empty and at least 10 characters after
 * trimming. It then saves the number as that telco's last number and passes it to
 * ConfirmPhoneNumber as the globalValue extra, together with the top-up details. A number can also
 * come from the contacts picker through onActivityResult and fillPhoneNumber. As on the confirm
 * page, searchHistory1 feeds the field's autocomplete; it is loaded from PingmobilePrefs in
 * onCreate and written back with the other three sets in onStop. Both pages use the same keys, so
 * a number typed on either page appears in both lists.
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

import java.util.HashSet;
import java.util.Set;

public class EnterPhoneNumber extends MaintenanceActivity {
	RelativeLayout nextButton;
	TextView titleText;
	EditText phoneEdit;
	String emptyMessage, shortMessage; // Content for alert dialog
	String enteredPhone; // getting phone number from input box
	EditText phoneInput; // user input box
	TextView telcoNameView;


    private SharedPreferences prefs;
    private Set<String> searchHistory1, searchHistory2, searchHistory3, searchHistory4;
    RelativeLayout contactPicker;


	// Getting data from previous page
	String topupAmount;
	String product;
	String productId;
	String telcoId;
	String telcoName;
	String telcoSubscription;

	private AutoCompleteTextView phoneAutoComplete;

    // Background
	ImageView iconImage, lineImage;
	LinearLayout backgroundLayout;
	TextView labelText;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mr_enterphoneno);


		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

        phoneAutoComplete = (AutoCompleteTextView)findViewById(R.id.phone1);

        contactPicker = (RelativeLayout)findViewById(R.id.phoneboo);
        contactPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                startActivityForResult(intent, 1);
            }
        });

        iconImage = (ImageView) findViewById(R.id.imageViewd);
		lineImage = (ImageView) findViewById(R.id.imageViewc);
		labelText = (TextView) findViewById(R.id.textView4);
		backgroundLayout = (LinearLayout) findViewById(R.id.LinearViewBG);
		phoneInput = (EditText) findViewById(R.id.phone1);

		nextButton = (RelativeLayout) findViewById(R.id.button1);
		nextButton.setOnClickListener(new EnterClickListener());

		titleText = (TextView) findViewById(R.id.textView3);

		phoneEdit = (EditText) findViewById(R.id.phone1);

		Intent siteIntent = getIntent();

		// Extras arrive under this page's keys and leave under different ones in
		// EnterClickListener: YourKeyName becomes topupAmount, product becomes AmountID and
		// ProducttelcO becomes ProductID.
		topupAmount = siteIntent.getStringExtra("YourKeyName");
		product = siteIntent.getStringExtra("product");
		productId = siteIntent.getStringExtra("ProducttelcO");
		telcoId = siteIntent.getStringExtra("TelcoID");
		telcoName = siteIntent.getStringExtra("TelcoName");
		telcoSubscription = siteIntent.getStringExtra("TelcoSuB");

		emptyMessage = getResources().getString(R.string.enterphoneno1);
		shortMessage = getResources().getString(R.string.enterphoneno2);

		telcoNameView = (TextView) findViewById(R.id.tv1);
		telcoNameView.setText(telcoName);

		// Example: a stored TelcoA,0161234567 with telcoName TelcoA splits into TelcoA and
		// 0161234567, so the field is prefilled with the number. A different stored telco name
		// leaves the field empty. The name comparison ignores case.
		String mobileHistory = PreferenceHelper.loadString(telcoName,
				EnterPhoneNumber.this, "Mobile_History");
		String telco = "";
		String mobile = "";

		if (!mobileHistory.equalsIgnoreCase("notexist")) {
			String[] mobileSeg = mobileHistory.split(",");
			if (mobileSeg.length > 0)
				telco = mobileSeg[0];
			if (mobileSeg.length > 1)
				mobile = mobileSeg[1];

			if (telco.equalsIgnoreCase(telcoName)) {
				phoneInput.setText(mobile);
			}

		}

		// Unlike the confirm page, which restyles only for product ID 2, this page always applies
		// the yellow theme and hint.
		iconImage.setImageResource(R.drawable.icon57);
		lineImage.setImageResource(R.drawable.line_yellow);
		backgroundLayout.setBackgroundResource(R.drawable.bgpage);
		labelText.setTextColor(getResources().getColor(R.color.black));
		phoneEdit.setHint("ie:016xxxxxxx");

        final AutoCompleteTextView phoneView = (AutoCompleteTextView)findViewById(R.id.phone1);
        phoneView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Enter on key-down only, so one press adds one entry; returning true stops the
                // field from handling Enter itself.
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
        // Copied so that addToHistory adds to a set this activity owns; the other three sets are
        // only written back unchanged.
        searchHistory1 = new HashSet<String>(prefs.getStringSet("MobileSearchHistory1", new HashSet<String>()));
        searchHistory2 = prefs.getStringSet("MobileSearchHistory2", new HashSet<String>());
        searchHistory3 = prefs.getStringSet("MobileSearchHistory3", new HashSet<String>());
        searchHistory4 = prefs.getStringSet("MobileSearchHistory4", new HashSet<String>());

		// Only group 1 is wired to an adapter; the other calls have no effect.
		refreshHistoryAdapter("1");
		refreshHistoryAdapter("2");
		refreshHistoryAdapter("3");
		refreshHistoryAdapter("4");


	}

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Result data without a Uri is ignored. Only the first cursor row is read, and the cursor
        // is closed in finally.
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
     * Cleans the number the same way as the confirm page, but also removes asterisks. For example,
     * *+60 (16) 123-4567 becomes 60161234567, and then 0161234567 once the single leading 6 is
     * dropped.
     */
    public void fillPhoneNumber(int type, String number) {
        if (number == null) return;
        number = number.replaceAll("[\\s\\- +*()]","");
        // drop the leading country code digit
        if(number.startsWith("6")) {
            phoneAutoComplete.setText(number.substring(1));
        } else {
            phoneAutoComplete.setText(number);
        }

    }

    private void refreshHistoryAdapter(String group) {
        if(group.equalsIgnoreCase("1")) {
            final AutoCompleteTextView phoneView1 = (AutoCompleteTextView)findViewById(R.id.phone1);
            ArrayAdapter<String> pingFindAdapter = new ArrayAdapter<String>(EnterPhoneNumber.this,
                    android.R.layout.simple_list_item_1, searchHistory1.toArray(new String[searchHistory1.size()]));
            phoneView1.setAdapter(pingFindAdapter);
        }
    }

    /**
     * Duplicates are skipped, and the autocomplete list is rebuilt only when a new entry is added.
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
        // commit writes synchronously, so all four sets are stored before onStop finishes.
        ed.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveHistory();
    }

    /**
     * Validates the typed number, then saves it and opens the confirm page; invalid input shows a
     * dialog and clears the field.
     */
    public class EnterClickListener implements View.OnClickListener {

		public void onClick(View v) {

			enteredPhone = phoneInput.getText().toString();

			AutoCompleteTextView phoneView1 = (AutoCompleteTextView)findViewById(R.id.phone1);
			// History is updated before validation, so even empty or short text is added to the
			// suggestions.
			addToHistory(phoneView1.getText().toString(), "1");

			Bundle bundle;
			bundle = new Bundle();
			bundle.putString("globalValue", enteredPhone); // here "globalValue"
															// is bundle key.

			if (enteredPhone.equals("")) {
				// Only the exact empty string lands here. Input made only of spaces is non-empty,
				// fails the trimmed length check below and gets shortMessage instead. OK clears
				// the field.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EnterPhoneNumber.this);
				builder.setMessage(emptyMessage);
				builder.setCancelable(false);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								phoneInput.setText("");
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			} else {

				// Length is measured after trimming, but the untrimmed text is what gets saved and
				// sent. For example, 016123456 (9 characters) is rejected and 0161234567 (10)
				// passes. There is no upper limit or digit check.
				if (enteredPhone.trim().length() < 10)

				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							EnterPhoneNumber.this);
					builder.setMessage(shortMessage);
					builder.setCancelable(false);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									phoneInput.setText("");
								}
							});
					AlertDialog alert = builder.create();
					alert.show();

				} else {
					// Go to the confirmation page

					// create preference for history
					String mobileHistory = telcoName + "," + enteredPhone;

					// Saved before the confirm page opens, so next time the number is prefilled
					// even if confirmation was abandoned.
					PreferenceHelper.saveString(telcoName, mobileHistory,
							EnterPhoneNumber.this, "Mobile_History");

					// The globalValue bundle carries the untrimmed number that the entry on
					// ConfirmPhoneNumber must match character for character. CLEAR_TOP closes any
					// activities above an existing ConfirmPhoneNumber instead of stacking another
					// one.
					Intent intent = new Intent(getApplicationContext(),
							ConfirmPhoneNumber.class);

					intent.putExtras(bundle);
					intent.putExtra("topupAmount", topupAmount);
					intent.putExtra("AmountID", product);
					intent.putExtra("ProductID", productId);
					intent.putExtra("TelcoName", telcoName);
					intent.putExtra("TelcoID", telcoId);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT", true);
					startActivity(intent);

				}
			}
		}
	}
}
