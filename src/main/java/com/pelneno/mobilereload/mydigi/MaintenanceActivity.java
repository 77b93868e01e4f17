package com.pelneno.mobilereload.mydigi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pelneno.mobilereload.mydigi.model.TelcoProduct;
import com.pelneno.util.ApiClient;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so every instance and every caller sees the same values, and
 * each setter overwrites the last one. Creating the activity starts a maintenance check.
 */
public class MaintenanceActivity extends Activity {
	private static String selectedPlan;
	private static String selectedNumber;
	private static String selectedTelco;
	private static String paymentStatus;
	public static String customerId;
	public static String agentId;
	public static String accessToken;
	private static Context appContext;
	private static String productCode;
	private static String amount;
	private static String msisdn;
	private static String currency;
	private static String referenceNo;
	private static String deviceId;
	private static String pinCode;
	private static String operatorCode;
	private static String provider;
	private static String voucherCode;
	private static String sessionToken;
	private static String userEmail;
	private static String userPhone;
	private static String userName;
	private static String userId;
	private static String serviceName;
	private static String merchantId;
	private static String terminalId;
	private static String bankCode;
	private static String channelId;
	private static String branchCode;
	private static String region;
	private static String zone;
	public static String PAYMENT_FPX = "FPX";
	public static String TYPE_CREDIT = "CREDIT";
	public static String TYPE_DEBIT = "DEBIT";
	
	
	public static String getCustomerId() {
		return customerId;
	}
	public static void setCustomerId(String customerId) {
		MaintenanceActivity.customerId = customerId;
	}
	public static String getAgentId() {
		return agentId;
	}
	public static void setAgentId(String agentId) {
		MaintenanceActivity.agentId = agentId;
	}
	
	private static ArrayList<Object> pendingTasks = new ArrayList<Object>();  
	private static ArrayList<TelcoProduct> agencies = new ArrayList<TelcoProduct>();
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The context is stored before the check starts because onPostExecute reads
        // getAppContext() and casts it to MaintenanceActivity. The most recently created instance
        // is the one that gets the dialog.
        MaintenanceActivity.setAppContext(this);
		super.onCreate(savedInstanceState);
		new MaintenanceCheckTask().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public static int retryCount = 0;
	public static int pageIndex = 0;
	private static String transactionId = "";
	private static String serviceCode = "";

	
	public static Context getAppContext() {
		return appContext;
	}
	public static void setAppContext(Context appContext) {
		MaintenanceActivity.appContext = appContext;
	}
	public static String getProductCode() {
		return productCode;
	}
	public static void setProductCode(String productCode) {
		MaintenanceActivity.productCode = productCode;
	}
	public static String getAmount() {
		return amount;
	}
	public static void setAmount(String amount) {
		MaintenanceActivity.amount = amount;
	}
	public static String getMsisdn() {
		return msisdn;
	}
	public static String getCurrency() {
		return currency;
	}
	public static String getReferenceNo() {
		return referenceNo;
	}
	public static String getStoredDeviceId() {
		return deviceId;
	}
	public static String getPinCode() {
		return pinCode;
	}
	public static String getOperatorCode() {
		return operatorCode;
	}
	public static void setOperatorCode(String operatorCode) {
		MaintenanceActivity.operatorCode = operatorCode;
	}
	public static String getProvider() {
		return provider;
	}
	public static void setProvider(String provider) {
		MaintenanceActivity.provider = provider;
	}
	public static String getVoucherCode() {
		return voucherCode;
	}
	public static void setVoucherCode(String voucherCode) {
		MaintenanceActivity.voucherCode = voucherCode;
	}
	public static String getSessionToken() {
		return sessionToken;
	}
	public static void setSessionToken(String sessionToken) {
		MaintenanceActivity.sessionToken = sessionToken;
	} 	 
	
	
	public static String getUserEmail() {
		return userEmail;
	}
	public static void setUserEmail(String userEmail) {
		MaintenanceActivity.userEmail = userEmail;
	}
	public static String getUserPhone() {
		return userPhone;
	}
	public static void setUserPhone(String userPhone) {
		MaintenanceActivity.userPhone = userPhone;
	}
	public static String getUserName() {
		return userName;
	}
	public static void setUserName(String userName) {
		MaintenanceActivity.userName = userName;
	}
	public static String getStoredUserId() {
		return userId;
	}
	public static void setUserId(String userId) {
		MaintenanceActivity.userId = userId;
	}				  	
	public static String getServiceName() {
		return serviceName;
	}
	public static void setServiceName(String serviceName) {
		MaintenanceActivity.serviceName = serviceName;
	}		
	public static String getMerchantId() {
		return merchantId;
	}
	public static void setMerchantId(String merchantId) {
		MaintenanceActivity.merchantId = merchantId;
	}
	public static String getTerminalId() {
		return terminalId;
	}
	public static void setTerminalId(String terminalId) {
		MaintenanceActivity.terminalId = terminalId;
	}
	public static String getBankCode() {
		return bankCode;
	}
	public static void setBankCode(String bankCode) {
		MaintenanceActivity.bankCode = bankCode;
	}	
	public static void setChannelId(String channelId ) {
		MaintenanceActivity.channelId = channelId ;
	}	
	public static void setBranchCode(String branchCode) {
		MaintenanceActivity.branchCode = branchCode;
	}	
	public static String getRegion() {
		return region;
	}
	public static void setRegion(String region) {
		MaintenanceActivity.region = region;
	}
	public static String getZone() {
		return zone;
	}
	public static void setZone(String zone) {
		MaintenanceActivity.zone = zone;
	}
 	public static String getSelectedPlan() {
		return selectedPlan;
	}
	public static void setSelectedPlan(String plan) {
		MaintenanceActivity.selectedPlan = plan;
	}
	public static ArrayList<TelcoProduct> getAgencies() {
		return agencies;
	}

	public static String getSelectedNumber() {
		return selectedNumber;
	}
	public static void setSelectedNumber(String selected) {
		MaintenanceActivity.selectedNumber = selected;
	}
	public static void setSelectedTelco(String selected) {
		MaintenanceActivity.selectedTelco = selected;
	}

	// Shows a non-cancelable dialog that closes the activity when confirmed.
	public static void showMaintenanceDialog(final Context context, final String message) {
		((MaintenanceActivity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The context must be a MaintenanceActivity, or the cast throws
				// ClassCastException. An activity that is already finishing gets no dialog, so no
				// window is added to an activity that is going away.
				if (!((MaintenanceActivity) context).isFinishing()) {
					final AlertDialog dialog = new AlertDialog.Builder(context).create();
					// The back key and outside taps cannot dismiss it. Only OK closes the dialog,
					// and OK also finishes the activity.
					dialog.setCancelable(false);
					dialog.setTitle("Maintenance Break!");
					dialog.setMessage(message);
					dialog.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							((MaintenanceActivity) context).finish();
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});
	}

	public static String getServiceCode() {
		return serviceCode;
	}
	public static void setServiceCode(String serviceCode) {
		MaintenanceActivity.serviceCode = serviceCode;
	}
	public static String getPaymentStatus() {
		return paymentStatus;
	}
	public static void setPaymentStatus(String paymentStatus) {
		MaintenanceActivity.paymentStatus = paymentStatus;
	}
	public static void setTransactionId(String transactionId) {
		MaintenanceActivity.transactionId = transactionId;
	}
	public static String getAccessToken() {
		return accessToken;
	}
	public static void setAccessToken(String accessToken) {
		MaintenanceActivity.accessToken = accessToken;
	}

	public String getAppVersion() {
		String version = "v1.6+";
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The fixed fallback is returned only when looking up this app's own package fails.
			return version;
		}
		// For example, versionName "2.3" gives "v2.3", and a null versionName gives "vnull".
		version = "v" + packageInfo.versionName;
		return version;
	}

	// Returns the first non-loopback IPv4 or IPv6 address, or "" if none is found.
	public String getIpAddress(boolean useIPv4) {
		try {
			Iterator<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
			while (interfaces.hasNext()) {
				for (InetAddress address : Collections.list(interfaces.next().getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						// Uppercasing only changes the hex letters of IPv6 text; IPv4 text has no
						// letters to change.
						String hostAddress = address.getHostAddress().toUpperCase();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(hostAddress);
						// In IPv4 mode, IPv6 addresses are skipped; otherwise IPv4 addresses are
						// skipped. The first match in interface order is returned.
						if (useIPv4) {
							if (isIPv4) {
								return hostAddress;
							}
						} else if (!isIPv4) {
							// drop the IPv6 zone suffix
							int zoneIndex = hostAddress.indexOf('%');
							// For example, "FE80::1%WLAN0" becomes "FE80::1". The zone text is
							// uppercased too, because toUpperCase runs first.
							if (zoneIndex >= 0) {
								hostAddress = hostAddress.substring(0, zoneIndex);
							}
							return hostAddress;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while listing interfaces is printed, and the method then falls through
			// to return "".
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The check runs off the UI thread, and onPostExecute handles the reply on the UI thread. As
	 * an inner class, the task holds a reference to the activity until it completes.
	 */
	private class MaintenanceCheckTask extends AsyncTask<String, Void, Void> {
		/**
		 * This starts as "" and is replaced by whatever request returns, which can be
		 * null.
		 */
		String response = "";

		@Override
		protected Void doInBackground(String... params) {
			ApiClient client = new ApiClient();
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("application_id", "15"));
			response = client.request("https://backend.example/api/check_maintenance", 2, requestParams);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null response skips parsing. An empty or non-JSON string makes the JSONObject
			// constructor throw; that exception is caught and only printed.
			if (response != null) {
				try {
					JSONObject object = new JSONObject(response);
					// The dialog appears unless "result" equals "false" in any letter case, and
					// only when "maintenance_description" is present.
					// {"result":"true","maintenance_description":"Back soon"} shows it, but
					// {"result":"FALSE"} does not. A missing "result" key throws JSONException, so
					// no dialog appears.
					if (!("" + object.getString("result")).equalsIgnoreCase("false")
							&& object.has("maintenance_description")) {
						String description = object.getString("maintenance_description");
						// This uses the stored static context rather than the task's outer
						// instance, so a newer instance set in onCreate receives the dialog.
						MaintenanceActivity.showMaintenanceDialog(MaintenanceActivity.getAppContext(), description);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}
}
