/*
 * Sends the device's Firebase messaging token to the backend's register_fcm endpoint whenever the
 * token is refreshed. onTokenRefresh fetches the token, and only when AppUtils reports a network
 * it starts RegisterTokenTask. That task gathers the carrier name, an identifier built from
 * ANDROID_ID and Build.SERIAL, the OS release, the model and the app version, then posts them with
 * the token on a worker thread. The reply is only logged.
 */
package com.pelneno.mobilereload.mydigi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelneno.util.ApiClient;
import com.pelneno.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Firebase calls this when the token is created or changed. Only the fact of the refresh is
     * logged, not the token text.
     */
    @Override
    public void onTokenRefresh() {
        //Getting registered token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token received");
        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
        //check for network connection
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            new RegisterTokenTask(token).execute();
        }
    }

    class RegisterTokenTask extends AsyncTask<Integer, Integer, Void> {
        String response;
        /**
         * Given through the constructor so the worker thread uses the token captured at refresh
         * time; the Integer parameters of execute are not used.
         */
        String token = "";

        protected Void registerDevice(Integer... params) {
            // On SDK versions above 9, this replaces the current worker thread's StrictMode policy
            // with permitAll, which turns off StrictMode checks on that thread from here on.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            String carrier;
            String uniqueId = null;

            //get device data
            TelephonyManager tMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            carrier = tMgr.getNetworkOperatorName();
            //here we always get unique device
            uniqueId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID) + Build.SERIAL;

            // Get App version
            PackageInfo packageInfo = null;
            String versionName = "";
            String model;
            String OS;
            String userEmail;
            String userPhone;

            OS = Build.VERSION.RELEASE;
            try {
                packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionName = packageInfo.versionName;

            // get mobile model
            model = Build.MODEL;

            // email is not collected
            userEmail = "";

            // phone number is not collected
            userPhone = "";

            // Building Parameters
            ApiClient apiClient = new ApiClient();
            // All nine fields are strings: email and phone_no are sent empty, application_id is
            // "15" and device_os is fixed to ANDROID.
            List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
            requestParams.add(new BasicNameValuePair("register_id", token));
            requestParams.add(new BasicNameValuePair("application_id", "15"));
            requestParams.add(new BasicNameValuePair("email", userEmail));
            requestParams.add(new BasicNameValuePair("device_name", uniqueId));
            requestParams.add(new BasicNameValuePair("device_model", model));
            requestParams.add(new BasicNameValuePair("app_version", versionName));
            requestParams.add(new BasicNameValuePair("carrier_name", carrier));
            requestParams.add(new BasicNameValuePair("phone_no", userPhone));
            requestParams.add(new BasicNameValuePair("device_os", "ANDROID"));

            // A blocking call that runs on the worker thread from doInBackground.
            response = apiClient.request("https://api.reload-backend.example/api/register_fcm", 2, requestParams);

            // Logs the whole reply at info level, including a null reply.
            Log.i("Response: ", "> " + response);
            if (response != null) {
            }

            return null;
        }

        /**
         * Does nothing beyond AsyncTask's default; nothing acts on the registration result.
         */
        protected void handleRegisterResult(Void args) {
            super.onPostExecute(args);
        }

        public RegisterTokenTask(String token) {
            this.token = token;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            return registerDevice(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            handleRegisterResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
