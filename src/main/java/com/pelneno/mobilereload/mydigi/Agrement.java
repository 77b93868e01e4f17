/*
 * Shows the terms-of-use screen for a reload order, collects a receipt email and referral code,
 * then drives a two-step server exchange. Continue checks the input and shows a guide overlay, and
 * the overlay's Got it button starts ProductCheckTask, which asks LockStockClient to reserve stock
 * and stores the reply in checkResult. A usable lock reference chains SubmitRequestTask, which
 * asks OrderIdClient for an order, saves the order details through MaintenanceActivity's static
 * setters and opens ActivityChoice. The progressDialog field is shown by the first task and
 * dismissed by the second, or by the first when it fails. Cancel releases the lock through
 * CancelRequestTask only when checkResult holds a reference, then returns to MainTabActivity.
 */
package com.pelneno.mobilereload.mydigi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.payment.ActivityChoice;
import com.pelneno.mobilereload.mydigi.service.LockStockClient;
import com.pelneno.mobilereload.mydigi.service.OrderIdClient;
import com.pelneno.mobilereload.mydigi.service.UnlockStockClient;
import com.pelneno.util.AppUtils;

public class Agrement extends MaintenanceActivity {

    TextView termUseText;
    TextView serviceChargeText;
    TextView termsLinkText;
    RelativeLayout continueLayout;

    TextView titleText;

    LinearLayout backgroundLayout;

    ImageView logoImage;

    String convenienceFee;
    /**
     * Telco code from the launching intent. The only telco-specific branch in onCreate runs when
     * it equals "2", ignoring case, and Continue requires it to be non-empty.
     */
    String telco;
    String topupAmount;
    String product;
    String phoneNumber;
    String service;
    String telcoName;

    String telcoId;

    /**
     * Shared by ProductCheckTask and SubmitRequestTask: the first shows it, and it stays on screen
     * until the second finishes or the first takes a failure path.
     */
    ProgressDialog progressDialog;


    RelativeLayout guideLayout;
    Button gotItButton;
    TextView termsMessage;


    private CheckBox termsCheckBox;
    private RelativeLayout cancelLayout;
    /**
     * Mirrors the terms check box; the Continue handler reads it as well as the layout's enabled
     * state.
     */
    private boolean agreed = false;

    /**
     * Written by CancelRequestTask with the unlockStock reply; it is only tested against null
     * afterwards.
     */
    String cancelResponse = "";

    /**
     * Neither discount nor limit is reassigned within this class. Both are handed on unchanged
     * through setDiscount and setLimit when the order succeeds.
     */
    String discount = "0";
    /**
     * Holds the lockStock reply, null when none came. "", "anyType{}" and "false" all mean nothing
     * is locked. Any other value is used as the lock reference for unlockStock and getOrderId.
     * Starting at "false" lets Cancel skip the unlock before any lock attempt.
     */
    String checkResult = "false";
    String limit = "100";

    private boolean accepted = true;

    /**
     * Null until Continue is tapped; then it holds the typed text, and only a value that passes
     * AppUtils.isValidEmail is sent to getOrderId.
     */
    String emailAddress = null;
    String referralCode = "";

    private EditText emailInput;
    private EditText referralInput;

    private LinearLayout referralLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mr_agrement);

        // Screen size in pixels, used only to size the Got it button further down.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        emailInput = (EditText) findViewById(R.id.emailadd);
        referralInput = (EditText) findViewById(R.id.referal_code);

        referralLayout = (LinearLayout) findViewById(R.id.ref_email_layout);

        Intent intent = getIntent();

        // The Telco extra must be present, because it is dereferenced with equalsIgnoreCase below
        // before any null check runs.
        telco = intent.getStringExtra("Telco");
        topupAmount = intent.getStringExtra("topupAmount");
        product = intent.getStringExtra("product");
        phoneNumber = intent.getStringExtra("PhoneNumber");
        service = intent.getStringExtra("service");
        telcoName = intent.getStringExtra("TelcoName");
        telcoId = intent.getStringExtra("TelcoID");

        titleText = (TextView) findViewById(R.id.tv1);
        titleText.setText("TERMS OF USE");

        guideLayout = (RelativeLayout) findViewById(R.id.guide);
        gotItButton = (Button) findViewById(R.id.gotitbtn);
        termsMessage = (TextView) findViewById(R.id.textView1);

        String terms = getResources().getString(R.string.g1);
        String pls = getResources().getString(R.string.g2);
        String read = getResources().getString(R.string.g3);
        String before = getResources().getString(R.string.g4);
        String disclose = getResources().getString(R.string.g5);
        String any = getResources().getString(R.string.g6);
        String information = getResources().getString(R.string.g7);
        String to = getResources().getString(R.string.g8);
        String us = getResources().getString(R.string.g9);

        // Joins nine string resources into three paragraphs separated by blank lines: g1 to g3,
        // then g4 to g6, then g7 to g9, with single spaces inside each paragraph.
        termsMessage.setText(terms + " " + pls + " " + read + System.getProperty("line.separator")
                + System.getProperty("line.separator") + before + " " + disclose + " " + any + System.getProperty("line.separator")
                + System.getProperty("line.separator") + information + " " + to + " " + us);

        // The button is sized relative to the display: on a 1080 by 1920 screen it becomes 1920 /
        // 14 = 137 px high and (int) (1080 / 2.5) = 432 px wide.
        gotItButton.getLayoutParams().height = (height / 14);
        gotItButton.getLayoutParams().width = (int) (width / 2.5);

        // The amount is stored in MaintenanceActivity's static state as soon as the screen opens,
        // before any lock or order exists.
        MaintenanceActivity.setTopupAmount(topupAmount);

        termUseText = (TextView) findViewById(R.id.termuse);


        logoImage = (ImageView) findViewById(R.id.imageViewc);
        backgroundLayout = (LinearLayout) findViewById(R.id.LinearViewBG);

        convenienceFee = getResources().getString(R.string.conveniecefee);

        serviceChargeText = (TextView) findViewById(R.id.msgText1);
        termsLinkText = (TextView) findViewById(R.id.msgText2);

        continueLayout = (RelativeLayout) findViewById(R.id.cont1);
        cancelLayout = (RelativeLayout) findViewById(R.id.cancel);

        termsCheckBox = (CheckBox) findViewById(R.id.checkBox1);

        // Starts dimmed; the check box setup below immediately raises it to full opacity.
        continueLayout.setAlpha(0.5f);

        termUseText.setText("TERMS OF USE");


        // Only this telco gets the logo, background, service-charge text and terms link; for any
        // other value those views keep whatever the layout gives them, and tapping the link text
        // does nothing.
        if (telco.equalsIgnoreCase("2")) {
            logoImage.setImageResource(R.drawable.line_orange);
            backgroundLayout.setBackgroundResource(R.drawable.bgpage);
            String service = getResources().getString(R.string.servicecharge);
            String conveniece =
                    getResources().getString(R.string.byusingterm) + " " + getResources().getString(R.string.boundterm);
            serviceChargeText.setText(service + System.getProperty("line.separator") +
                    System.getProperty("line.separator") + conveniece + System.getProperty("line.separator"));

            termsLinkText.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     Intent i = new Intent(Intent.ACTION_VIEW);
                                                     // Opens the terms page in whatever app handles
                                                     // ACTION_VIEW for the URL, usually a browser.
                                                     i.setData(Uri.parse("https://reload-terms.example/pages/m_terms_conditions"));
                                                     startActivity(i);
                                                 }
                                             }
            );
        }
        // The box starts ticked, so Continue is enabled and opaque from the start; the user must
        // untick it to block Continue.
        termsCheckBox.setChecked(true);
        agreed = true;

        if (agreed) {
                    continueLayout.setEnabled(true);
                    continueLayout.setAlpha(1.0f);
                } else {
                    continueLayout.setEnabled(false);
                    continueLayout.setAlpha(0.5f);
                }

        termsCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Unticking both dims Continue and disables it, and the agreed flag makes
                        // its handler ignore a tap even if the click still arrives.
                        agreed = isChecked;
                        if (agreed) {

                            continueLayout.setEnabled(true);
                            continueLayout.setAlpha(1.0f);
                        } else {
                            continueLayout.setEnabled(false);
                            continueLayout.setAlpha(0.5f);
                        }
                    }
                });


        continueLayout.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // getText().toString() gives an empty string rather
                                                  // than null for an empty field, so the empty and
                                                  // format checks below are what reject a blank email.
                                                  emailAddress = emailInput.getText().toString();
                                                  referralCode = referralInput.getText().toString();

                                                  // The referral code is saved before the agreed and
                                                  // email checks, so it is stored even when the tap
                                                  // goes no further.
                                                  MaintenanceActivity.setReferralCode(referralCode);

                                                  if(agreed) {
                                                  // A blank or badly formed email stops here with a
                                                  // message dialog; nothing is sent to the server.
                                                  if ((emailAddress == null) || (emailAddress.isEmpty())
                                                          || (!AppUtils.isValidEmail(emailAddress))) {
                                                      AppUtils.showMessageDialog(Agrement.this,
                                                              getResources().getString(R.string.alert_message_enter_email_for_receipt));
                                                  } else {
                                                      // The email is saved only after it passes
                                                      // validation; the network and field checks that
                                                      // follow can still stop the order.
                                                      MaintenanceActivity.setCustomerEmail(emailAddress);

                                                      if (AppUtils.isNetworkAvailable(Agrement.this)) {
                                                          // All four of telcoId, telco, topupAmount and
                                                          // phoneNumber must be non-null and non-empty;
                                                          // product and telcoName are not checked. A null
                                                          // value and an empty value both show the same
                                                          // generic error dialog.
                                                          if ((telcoId != null) && (telco != null) && (topupAmount != null) &&
                                                                  (phoneNumber != null)) {
                                                              if (("".equals(telcoId)) || ("".equals(telco)) || "".equals(topupAmount) ||
                                                                      ("".equals(phoneNumber))) {

                                                                  AppUtils.showErrorDialog(Agrement.this);
                                                              } else {

                                                                  // Continue itself sends nothing. The stock lock
                                                                  // starts only when Got it is tapped, and a repeated
                                                                  // Continue tap replaces Got it's listener rather
                                                                  // than adding a second one, so one tap starts one
                                                                  // ProductCheckTask.
                                                                  guideLayout.setVisibility(View.VISIBLE);
                                                                  gotItButton.setOnClickListener(new View.OnClickListener() {
                                                                                                     @Override
                                                                                                     public void onClick(View v) {
                                                                                                         guideLayout.setVisibility(View.GONE);

                                                                                                         new ProductCheckTask().execute();
                                                                                                     }
                                                                                                 }
                                                                  );


                                                              }
                                                          } else {
                                                              AppUtils.showErrorDialog(Agrement.this);
                                                          }
                                                      } else {
                                                          AppUtils.showErrorDialog(Agrement.this);
                                                      }
                                                  }
                                              }
                                              }
                                          }
        );

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network, or when checkResult is null, "", "anyType{}" or "false",
                // there is no lock to release, so the user goes straight back to MainTabActivity.
                // Any other value is treated as a lock reference and released first.
                if (AppUtils.isNetworkAvailable(Agrement.this)) {
                    if (checkResult != null) {
                        if(checkResult.equalsIgnoreCase("")) {
                            Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);

                            // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
                            // MainTabActivity, and finish() closes this screen as well.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();
                        }
                        else if (checkResult.equalsIgnoreCase("anyType{}")) {
                            Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();
                        } else if (checkResult.equalsIgnoreCase("false")) {
                            Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();
                        } else {
                            // The unlock runs off the UI thread; navigation happens in
                            // CancelRequestTask.onPostExecute once the reply arrives.
                            new CancelRequestTask().execute();
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish();
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    finish();
                }

            }
        });
    }


    /**
     * Releases the stock lock named by checkResult in the background. Whatever the reply, it then
     * returns the user to MainTabActivity and closes this screen.
     */
    private class CancelRequestTask extends AsyncTask<String, Void, Void> {

        ProgressDialog dialog;

        @Override
        protected Void doInBackground(String... params) {
            UnlockStockClient unlockStockClient = new UnlockStockClient();
            // checkResult is the reference that ProductCheckTask got back from lockStock.
            cancelResponse = unlockStockClient.unlockStock(checkResult);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... value) {
        }

        @Override
        protected void onPostExecute(Void value) {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
            // Both branches navigate the same way, so a null unlock reply does not keep the user
            // on this screen or show an error.
            if (cancelResponse != null) {

                Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            } else {

                Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // Uses its own dialog field, not the shared progressDialog, so it can't dismiss or be
            // dismissed by the order tasks.
            dialog = ProgressDialog.show(Agrement.this, "", "Please wait while we cancel your request.", true);
        }


    }

    /**
     * Second step after a successful lock: it turns the lock reference into an order and hands the
     * order details to the payment choice screen.
     */
    private class SubmitRequestTask extends AsyncTask<String, Void, Void> {

        /**
         * Counts as a failure until getOrderId's reply overwrites it in doInBackground.
         */
        String response = "false";

        @Override
        protected Void doInBackground(String... params) {
            OrderIdClient orderIdClient = new OrderIdClient();
            // checkResult goes in as the lock reference; the literal ANDRIOD is sent exactly as
            // written.
            response = orderIdClient.getOrderId(telcoId, telco, topupAmount,
                    checkResult, phoneNumber, "ANDRIOD", emailAddress, referralCode);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... value) {
        }


        @Override
        protected void onPostExecute(Void value) {
            // Dismisses the dialog that ProductCheckTask showed, which has stayed up through both
            // tasks.
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            // On a null, "" or "false" reply the user sees an error dialog and stays on this
            // screen. checkResult still holds the lock reference, so a later Cancel runs
            // CancelRequestTask to release it.
            if (response != null) {
                if (response.equalsIgnoreCase("")) {
                    AppUtils.showErrorDialog(Agrement.this);
                } else if (response.equalsIgnoreCase("false")) {
                    AppUtils.showErrorDialog(Agrement.this);
                } else {

                    // The reply is split on commas into up to three fields: "B01,C7,BR3" gives
                    // bankCode B01, channelId C7 and branchCode BR3, while a bare "B01" leaves
                    // channelId and branchCode as "".
                    String[] temp = response.split(",");

                    String bankCode = "" + temp[0];

                    String channelId = "";
                    if(temp.length > 1) {
                        channelId = "" + temp[1];
                    }

                    String branchCode = "";
                    if(temp.length > 2) {
                        branchCode = "" + temp[2];
                    }
                    // bankCode, the reply's first field, goes into both setBankCode and
                    // setOrderId: the later screens read it as the order id.
                    MaintenanceActivity.setTelco(telco);
                    MaintenanceActivity.setActualAmount(topupAmount);
                    MaintenanceActivity.setProduct(product);
                    MaintenanceActivity.setPhoneNumber(phoneNumber);
                    MaintenanceActivity.setDiscount(discount);
                    // The lock reference is stored too, so later screens can reach the reserved
                    // stock.
                    MaintenanceActivity.setStockLock(checkResult);

                    MaintenanceActivity.setBankCode(bankCode);
                    MaintenanceActivity.setChannelId(channelId);
                    MaintenanceActivity.setBranchCode(branchCode);

                    // The same topupAmount goes into both setActualAmount and setPriceAddService.
                    MaintenanceActivity.setPriceAddService(topupAmount);
                    MaintenanceActivity.setLimit(limit);
                    MaintenanceActivity.setTelcoName(telcoName);
                    MaintenanceActivity.setOrderId(bankCode);

                    // This screen is not finished here, so it stays in the back stack under
                    // ActivityChoice.
                    Intent intent = new Intent(Agrement.this, ActivityChoice.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                AppUtils.showErrorDialog(Agrement.this);
            }

        }

        /**
         * No dialog is shown here because ProductCheckTask's progressDialog is still visible while
         * this task runs.
         */
        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * First server step: it tries to reserve stock for the chosen telco and amount, then either
     * chains SubmitRequestTask or ends the flow with an out-of-stock alert or an error dialog.
     */
    private class ProductCheckTask extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... params) {
            LockStockClient lockStockClient = new LockStockClient();
            // The reply replaces checkResult. Whatever it holds from here decides both the branch
            // below and what Cancel does later.
            checkResult = lockStockClient.lockStock(telcoId, telco, topupAmount, "1");
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... value) {
        }


        @Override
        protected void onPostExecute(Void value) {
            // "anyType{}", "" and "false" each lead to the same out-of-stock alert, and null leads
            // to the generic error dialog. Only another non-null value counts as a lock.
            if (checkResult != null) {
                if (checkResult.equalsIgnoreCase("anyType{}")) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                    final AlertDialog alert = new AlertDialog.Builder(
                            Agrement.this).create();
                    alert.setMessage("We are sorry to inform that the reload amount you have requested is currently out of stock.Kindly please choose other amount. We apologise for the inconvenience caused.");
                    // The alert can't be dismissed with Back, so OK is the only way out, and OK
                    // always leaves this screen for MainTabActivity.
                    alert.setCancelable(false);
                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();
                            alert.dismiss();
                        }

                    });

                    alert.show();
                } else if (checkResult.equalsIgnoreCase("")) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                    final AlertDialog alert = new AlertDialog.Builder(
                            Agrement.this).create();
                    alert.setMessage("We are sorry to inform that the reload amount you have requested is currently out of stock.Kindly please choose other amount. We apologise for the inconvenience caused.");
                    alert.setCancelable(false);
                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();
                            alert.dismiss();
                        }

                    });

                    alert.show();
                }else if (checkResult.equalsIgnoreCase("false")) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                    final AlertDialog alert = new AlertDialog.Builder(
                            Agrement.this).create();
                    alert.setMessage("We are sorry to inform that the reload amount you have requested is currently out of stock.Kindly please choose other amount. We apologise for the inconvenience caused.");
                    alert.setCancelable(false);
                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(getApplicationContext(), MainTabActivity.class);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();
                            alert.dismiss();
                        }

                    });

                    alert.show();
                } else {
                    // The progress dialog is left showing on purpose:
                    // SubmitRequestTask.onPostExecute dismisses it once the order reply arrives.
                    new SubmitRequestTask().execute();
                }
            } else {
                // With a null reply the user stays on this screen, and because checkResult is now
                // null, Cancel returns without calling unlockStock.
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                AppUtils.showErrorDialog(Agrement.this);
            }

        }

        @Override
        protected void onPreExecute() {

            // Kept in the shared field so that SubmitRequestTask, or a failure branch in
            // onPostExecute, can dismiss it later.
            progressDialog = ProgressDialog.show(Agrement.this, "", "Please wait while we process your request.", true);
        }
    }
}
