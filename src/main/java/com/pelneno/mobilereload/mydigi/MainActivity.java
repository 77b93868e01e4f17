/*
 * Shows the DIGI top-up screen: onCreate styles four amount buttons with DIGI images, hides a
 * fifth, and starts a background version check. Each amount button opens EnterPhoneNumber with one
 * code pair from DigiApplication and the fixed telco fields set in onCreate. CheckVersionTask
 * posts the installed version name to the check_version endpoint on a worker thread. Back on the
 * main thread it parses the JSON reply and opens the update dialog when the server reports the
 * version as old. The screen also passes its image address and name to MaintenanceActivity through
 * static setters.
 */
package com.pelneno.mobilereload.mydigi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.util.ApiClient;
import com.pelneno.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MaintenanceActivity {

    /**
     * Set to fixed text in onCreate and then read by every click handler. Because they are
     * Strings, the handlers compare productType as text.
     */
    String productType, telcoId, telcoName, telcoSubscription;
    ImageView amount10Button, amount30Button, amount50Button, amount100Button, extraButton;
    ImageView headerIcon, lineImage;
    TextView headerText, telcoNameText;
    LinearLayout backgroundLayout;
    String emptyText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below; before the layout is set those lookups
        // return null, and the setVisibility calls would throw.
        setContentView(R.layout.mr_alltelcofirstpage);

        //call api to check if app version is the latest version
        new CheckVersionTask().execute();


        headerIcon = (ImageView) findViewById(R.id.imageViewd);
        lineImage = (ImageView) findViewById(R.id.imageViewc);
        headerText = (TextView) findViewById(R.id.TextView01);
        backgroundLayout = (LinearLayout) findViewById(R.id.LinearView01);

        amount10Button = (ImageView) findViewById(R.id.imageView2);
        amount30Button = (ImageView) findViewById(R.id.imageView6);
        amount50Button = (ImageView) findViewById(R.id.imageView3);
        amount100Button = (ImageView) findViewById(R.id.imageView02);
        extraButton = (ImageView) findViewById(R.id.imageView06);

        // Made visible before the product-type branch so the buttons show even if that branch does
        // not run; the branch repeats the same calls.
        amount10Button.setVisibility(View.VISIBLE);
        amount30Button.setVisibility(View.VISIBLE);
        amount50Button.setVisibility(View.VISIBLE);
        amount100Button.setVisibility(View.VISIBLE);

        // With productType set to "2" here, the styling branch below runs and each click handler's
        // check passes, so the buttons launch the next screen.
        productType = "2";
        telcoId = "2";
        telcoName = "DIGI";
        telcoSubscription = "true";

        // Hands the product image address and name to MaintenanceActivity before any button can be
        // tapped.
        MaintenanceActivity.setProductImageUrl("http://203.0.113.10/mobile_app/mobile_reload/mr_dg.png");
        MaintenanceActivity.setProductName("DIGI");

        telcoNameText = (TextView) findViewById(R.id.tv1);
        telcoNameText.setText(telcoName);

        // Only product type "2" gets the DIGI images. For any other value none of these images are
        // set and extraButton is not hidden here.
        if (productType.equalsIgnoreCase("2")) {

            headerIcon.setImageResource(R.drawable.icon57);
            lineImage.setImageResource(R.drawable.line_yellow);
            backgroundLayout.setBackgroundResource(R.drawable.bgpage);
            headerText.setTextColor(getResources().getColor(R.color.black));
            amount10Button.setImageResource(R.drawable.digi10);
            amount30Button.setImageResource(R.drawable.digi30);
            amount50Button.setImageResource(R.drawable.digi50);
            amount100Button.setImageResource(R.drawable.digi100);
            amount10Button.setVisibility(View.VISIBLE);
            amount30Button.setVisibility(View.VISIBLE);
            amount50Button.setVisibility(View.VISIBLE);
            amount100Button.setVisibility(View.VISIBLE);
            // GONE removes the fifth button from the layout as well as from view; its click
            // handler below is empty.
            extraButton.setVisibility(View.GONE);

        }


        // Looking up the same id again returns the same view found earlier; this step only
        // attaches the handler.
        amount10Button = (ImageView) findViewById(R.id.imageView2);
        amount10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productType.equalsIgnoreCase("2")) {
                    Intent intent01 = new Intent(MainActivity.this, EnterPhoneNumber.class);
                    // Each amount button sends its own DigiApplication pair: 03/04 for this
                    // button, 05/06 for the 30 button, 07/08 for 50 and 09/10 for 100.
                    intent01.putExtra("YourKeyName", DigiApplication.productCode03);
                    intent01.putExtra("product", DigiApplication.productCode04);
                    intent01.putExtra("ProducttelcO", productType);
                    intent01.putExtra("TelcoID", telcoId);
                    intent01.putExtra("TelcoName", telcoName);
                    intent01.putExtra("TelcoSuB", telcoSubscription);
                    // setFlags replaces any earlier flags on the intent. With CLEAR_TOP, if
                    // EnterPhoneNumber is already in the task, the activities above it are closed
                    // instead of another copy being stacked on top.
                    intent01.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The receiving screen gets EXIT as a boolean extra alongside the string
                    // extras above.
                    intent01.putExtra("EXIT", true);
                    startActivity(intent01);

                }
            }
        });

        amount30Button = (ImageView) findViewById(R.id.imageView6);
        amount30Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productType.equalsIgnoreCase("2")) {
                    Intent intent01 = new Intent(MainActivity.this, EnterPhoneNumber.class);
                    // Pair 05/06, so the product extra here is "31".
                    intent01.putExtra("YourKeyName", DigiApplication.productCode05);
                    intent01.putExtra("product", DigiApplication.productCode06);
                    intent01.putExtra("ProducttelcO", productType);
                    intent01.putExtra("TelcoID", telcoId);
                    intent01.putExtra("TelcoName", telcoName);
                    intent01.putExtra("TelcoSuB", telcoSubscription);
                    intent01.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent01.putExtra("EXIT", true);
                    startActivity(intent01);

                }

            }
        });

        amount50Button = (ImageView) findViewById(R.id.imageView3);
        amount50Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productType.equalsIgnoreCase("2")) {
                    Intent intent01 = new Intent(MainActivity.this, EnterPhoneNumber.class);
                    // Pair 07/08, so the product extra here is "32".
                    intent01.putExtra("YourKeyName", DigiApplication.productCode07);
                    intent01.putExtra("product", DigiApplication.productCode08);
                    intent01.putExtra("ProducttelcO", productType);
                    intent01.putExtra("TelcoID", telcoId);
                    intent01.putExtra("TelcoName", telcoName);
                    intent01.putExtra("TelcoSuB", telcoSubscription);
                    intent01.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent01.putExtra("EXIT", true);
                    startActivity(intent01);

                }
            }
        });

        amount100Button = (ImageView) findViewById(R.id.imageView02);
        amount100Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productType.equalsIgnoreCase("2")) {
                    Intent intent01 = new Intent(MainActivity.this, EnterPhoneNumber.class);
                    // Pair 09/10, so the product extra here is "33".
                    intent01.putExtra("YourKeyName", DigiApplication.productCode09);
                    intent01.putExtra("product", DigiApplication.productCode10);
                    intent01.putExtra("ProducttelcO", productType);
                    intent01.putExtra("TelcoID", telcoId);
                    intent01.putExtra("TelcoName", telcoName);
                    intent01.putExtra("TelcoSuB", telcoSubscription);
                    intent01.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent01.putExtra("EXIT", true);
                    startActivity(intent01);

                }
            }
        });

        extraButton = (ImageView) findViewById(R.id.imageView06);
        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Background Async Task to check if current version of the app is the latest
     */
    private class CheckVersionTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the worker thread in checkAppVersion and read in showUpdatePrompt on the main
         * thread. AsyncTask runs onPostExecute only after doInBackground has returned, so the read
         * sees the write.
         */
        String response;

        /**
         * Before starting background thread
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends the installed app version to the server
         */
        protected Void checkAppVersion(Void... args) {
            PackageInfo packageInfo = null;
            try {
                // Reads this app's own installed package through MaintenanceActivity's stored
                // context rather than through this activity.
                packageInfo = MaintenanceActivity.getAppContext().getPackageManager().getPackageInfo(MaintenanceActivity.getAppContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionName = packageInfo.versionName;
            // Building Parameters
            ApiClient apiClient = new ApiClient();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("app_version", versionName));
            // The same application id "15" is sent by MainTabActivity's version check and by the
            // token registration.
            params.add(new BasicNameValuePair("application_id", "15"));
            // Called from doInBackground, so this blocking network call runs off the main thread,
            // and its reply is kept in response for the main-thread step.
            response = apiClient.request("https://api.reload-backend.example/api/check_version", 2, params);
            return null;
        }


        /**
         * After completing background task
         */
        protected void showUpdatePrompt(Void args) {
            super.onPostExecute(args);
            JSONObject jsonObject;
            // A null reply shows nothing. A reply that is not JSON, or that lacks "result", throws
            // JSONException, which is printed and ignored.
            if (response != null) {
                try {
                    jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // Because && stops early, errMsg is read only when result is "false". For
                    // example, {"result":"FALSE","errMsg":"old version"} matches, since both
                    // checks ignore case, and opens the dialog. {"result":"true"} shows nothing
                    // and errMsg is never read. A false result without errMsg throws and is
                    // swallowed.
                    if (result.equalsIgnoreCase("false") && jsonObject.getString("errMsg").equalsIgnoreCase("Old Version")) {
                        ((Activity) MaintenanceActivity.getAppContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                AppUtils.showUpdateDialog(MaintenanceActivity.getAppContext(), "Digi Top-up", "https://play.google.com/store/apps/details?id=com.pelneno.mobilereload.digitopup");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // AsyncTask calls this on a worker thread. It returns null, so onPostExecute always
            // receives null and works from the response field instead.
            return checkAppVersion(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the network step, so the dialog can be shown from
            // here.
            showUpdatePrompt(result);
        }
    }
}
