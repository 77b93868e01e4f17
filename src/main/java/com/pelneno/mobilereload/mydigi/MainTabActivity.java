/*
 * Hosts a two-tab pager and handles the status and delete actions from history rows. The clicked
 * view's tag, as text, is the key for both actions. Viewing status fetches reload details for that
 * key in the background and shows them in a dialog. Deleting asks for confirmation, removes the
 * matching transaction through TransactionDbHelper and tells the adapter's history fragment to
 * reload. On start, a version check posts the installed version name and shows an update dialog
 * when the server reports the version as old.
 */
package com.pelneno.mobilereload.mydigi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.database.TransactionDbHelper;
import com.pelneno.mobilereload.mydigi.fragment.ProductSelectFragment;
import com.pelneno.mobilereload.mydigi.service.ReloadDetailsClient;
import com.pelneno.pager.TabPagerAdapter;
import com.pelneno.util.ApiClient;
import com.pelneno.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends FragmentActivity implements TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener, ProductSelectFragment.OnFragmentInteractionListener {

    // web service url to check app version
    private static final String CHECK_VERSION_URL = "https://api.reload-backend.example/api/check_version";

    // request parameters details
    private static final String TAG_APP_VERSION = "app_version";
    private static final String TAG_APPLICATION_ID = "application_id";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Holds this activity from construction on, so the version task builds its package lookup and
     * update dialog on this activity.
     */
    private Context activityContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        //call api to check if app version is the latest version
        new CheckVersionTask().execute();

        //TabLayout
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The two plain tabs only make getTabCount return 2 for the adapter's page count.
        // setupWithViewPager below then rebuilds the tabs from the adapter's pages.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        //Initializing viewPager
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Called after setAdapter so the tabs are built from the adapter. The selection listener
        // is added after the tabs are linked.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

    }

    /**
     * Reads the clicked view's tag as text, so each row must carry a non-null tag or toString
     * throws. That text becomes params[0] in ViewStatusTask.
     */
    public void viewStatusOnClickListener(View v) {
        String statusTag = v.getTag().toString();
        new ViewStatusTask().execute(statusTag);
    }

    public void deleteStatusOnClickListener(View v) {
        // Declared final so the Delete listener, which runs later, can use this same tag.
        final String tag = v.getTag().toString();

        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(getResources().getString(R.string.delete_history_dialog_message));
            alertDialog.setCancelable(true);
            //if cancel button is clicked, the following happens
            alertDialog.setNegativeButton("Cancel", null);
            // if confirm(ok) button is clicked,the following happens
            alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                // Runs only when Delete is pressed; Cancel has a null listener and just closes the
                // dialog. The row is deleted on the main thread, and then refreshTabs reloads the
                // list so the removed row goes away.
                public void onClick(DialogInterface dialog, int which) {
                    TransactionDbHelper dbHelper = new TransactionDbHelper(MainTabActivity.this);
                    dbHelper.deleteTransaction(tag);
                    refreshTabs();
                }
            });
            AlertDialog dialog = alertDialog.create();
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * statusTag and response are set on the worker thread and read in onPostExecute on the main
     * thread. progressDialog is created in onPreExecute and dismissed in showStatusDialog, so each
     * run pairs one show with one dismiss.
     */
    class ViewStatusTask extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog;
        String statusTag;
        String response;

        @Override
        protected void onPreExecute() {
            // An indeterminate spinner with an empty title stays up from before the network call
            // until the result is handled.
            progressDialog = ProgressDialog.show(MainTabActivity.this, "", getString(R.string.loading), true);
        }

        @Override
        protected Void doInBackground(String... params) {
            return fetchStatus(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showStatusDialog(result);
        }

        protected Void fetchStatus(String... params) {
            try {
                statusTag = params[0];
                ReloadDetailsClient reloadDetailsClient = new ReloadDetailsClient();
                // Any exception here is printed and leaves response null, which later leads to the
                // error dialog.
                response = reloadDetailsClient.fetchReloadDetails(statusTag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void showStatusDialog(Void v) {
            // Dismissed before either branch, so the spinner never stays behind the result or
            // error dialog.
            progressDialog.dismiss();

            //parsing the response
            // A reply of fewer than three fields (an error word, or "false" with a line break)
            // gets the error dialog too.
            if (response != null && !response.trim().equalsIgnoreCase("false") && response.split(",").length >= 3) {

                // For example, "O1,T2,D3,P4,E5,1,true" splits into seven fields, with orderId O1,
                // transactionId T2, transactionDate D3, pinNo P4, pin_expired_date E5, pin_count 1
                // and result_id true.
                String[] responseMes = response.split(",");
                String orderId = "";
                String transactionId = "";
                String transactionDate = "";
                String pinNo = "";
                String pin_expired_date = "";
                String pin_count = "";
                String result_id = "";

                try {
                    // With fewer than seven fields, the first missing index throws
                    // ArrayIndexOutOfBoundsException. For example, "O1,T2,D3,P4" keeps only O1, T2
                    // and D3 after the catch. split also drops trailing empty fields, so
                    // "O1,T2,D3,,,," yields three. The trim removes a trailing line break from
                    // result_id.
                    orderId = responseMes[0];
                    transactionId = responseMes[1];
                    transactionDate = responseMes[2];
                    pinNo = responseMes[3];
                    pin_expired_date = responseMes[4];
                    pin_count = responseMes[5];
                    result_id = responseMes[6].trim();
                } catch (Exception e) {
                    e.printStackTrace();
                    // fall back to the first three fields only
                    orderId = responseMes[0];
                    transactionId = responseMes[1];
                    transactionDate = responseMes[2];
                    pinNo = "";
                    pin_expired_date = "";
                    pin_count = "";
                    result_id = "";
                }

                // How the message is chosen: result "true" with pin_count neither "0" nor empty
                // gives the transaction id, pin and expiry. Any other "true" gives success status
                // and date. Result "false" with pin_count other than "0" gives the pin lines
                // again. Everything else, including the three-field fallback where result_id is
                // empty, gives no_pin_message.
                StringBuilder message = new StringBuilder("");

                // if any transactions exist
                if (result_id.equalsIgnoreCase("true")) {
                    // if vouchers exist
                    if (!pin_count.equalsIgnoreCase("0") && !pin_count.equalsIgnoreCase("")) {
                        message.append(getString(R.string.transaction_id) + " " + transactionId + "\n");
                        message.append(getString(R.string.pin_no) + ": " + pinNo + "\n");
                        message.append(getString(R.string.pin_expired_date) + " " + pin_expired_date + "\n");
                    } else {
                        try {
                            message.append(getString(R.string.status_history) + ": " + getString(R.string.order_status_success) + "\n");
                            message.append(getString(R.string.transaction_date_history) + ": " + transactionDate + "\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // failed transaction
                else if (result_id.equalsIgnoreCase("false") && !pin_count.equalsIgnoreCase("0")) {
                    // Also reached when pin_count is empty, so these lines can show blank pin
                    // values.
                    message.append(getString(R.string.transaction_id) + " " + transactionId + "\n");
                    message.append(getString(R.string.pin_no) + ": " + pinNo + "\n");
                    message.append(getString(R.string.pin_expired_date) + " " + pin_expired_date + "\n");
                } else {
                    message.append(getString(R.string.no_pin_message));
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainTabActivity.this);
                alertDialog.setTitle(R.string.reload_details);
                alertDialog.setMessage(message);
                // Non-cancelable, so back or an outside tap does not close it; only OK does.
                alertDialog.setCancelable(false);
                // OK button only closes the dialog
                alertDialog.setPositiveButton("OK", null);
                AlertDialog dialog = alertDialog.create();
                dialog.show();
            } else {
                // Reached when response is null, is "false" after trimming and ignoring case, or
                // has fewer than three comma-separated fields.
                showErrorDialog();
            }
        }
    }

    /**
     * Uses the framework AlertDialog rather than the support one. It cannot be cancelled, and OK
     * only closes it.
     */
    protected void showErrorDialog() {
        new android.app.AlertDialog.Builder(MainTabActivity.this)
                .setCancelable(false)
                .setMessage(R.string.error_msg)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Reaches the history fragment through the pager adapter and asks it to reload; it is called
     * after a delete.
     */
    void refreshTabs() {
        pagerAdapter.getHistoryFragment().refreshHistory();
    }

    /**
     * ViewPager Listener
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The page and tab callbacks are required by the implemented interfaces. setupWithViewPager
     * keeps tabs and pages in step, so these stay empty.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * TabLayout Listener
     */

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Background Async Task to check if current version of the app is the latest
     */
    private class CheckVersionTask extends AsyncTask<Void, Void, Void> {
        /**
         * Follows the same flow as MainActivity's version check, but it uses activityContext and
         * this activity's own runOnUiThread, so no cast of a stored context is needed.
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
                // Looks up this app's own package to get the version name sent below.
                packageInfo = activityContext.getPackageManager().getPackageInfo(activityContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionName = packageInfo.versionName;
            // Building Parameters
            ApiClient apiClient = new ApiClient();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_APP_VERSION, versionName));
            params.add(new BasicNameValuePair(TAG_APPLICATION_ID, "15"));
            // Called from doInBackground, so the blocking request stays off the main thread. The
            // reply is stored for showUpdatePrompt.
            response = apiClient.request(CHECK_VERSION_URL, 2, params);
            return null;
        }


        /**
         * After completing background task
         */
        protected void showUpdatePrompt(Void args) {
            super.onPostExecute(args);
            JSONObject jsonObject;
            if (response != null) {
                try {
                    jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // errMsg is read only when result is "false"; a false result without errMsg
                    // throws JSONException, which is printed.
                    if (result.equalsIgnoreCase("false") && jsonObject.getString("errMsg").equalsIgnoreCase("Old Version")) {
                        // Already on the main thread inside onPostExecute, so this runs the dialog
                        // at once.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AppUtils.showUpdateDialog(activityContext, "Digi Top-up", "https://play.google.com/store/apps/details?id=com.pelneno.mobilereload.digitopup");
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
            // Returns null, so onPostExecute always gets null and reads the response field
            // instead.
            return checkAppVersion(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showUpdatePrompt(result);
        }
    }

}
