/*
 * Keeps the checkout state (amounts, product, telco, payment and card details, order and coupon
 * data) in static fields with static accessors, so other code reads and writes it without holding
 * an instance. On creation the activity stores itself as the shared context and starts a
 * background maintenance check. When the server answers with a result other than "false" and a
 * maintenance description, a non-cancelable dialog shows the text and finishes the activity on OK.
 * It also offers helpers that build a version label and find a device IP address.
 */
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

public class MaintenanceActivity extends Activity {
	/**
	 * These statics live as long as the process and are shared by every instance, so creating a
	 * new activity does not reset them.
	 */
	private static String telcoName;
	private static String paymentTypeId;
	private static String paymentChannel;
	private static String couponCode;
	public static String customerEmail;
	public static String paymentMethod;
	public static String referralCode;
	/**
	 * Holds the most recently created MaintenanceActivity; showMaintenanceDialog casts it back to
	 * MaintenanceActivity.
	 */
	private static Context appContext;
	private static String totalAmount;
	private static String paymentName;
	private static String cardNumber;
	private static String cardHolderName;
	private static String cardCvv;
	private static String cardExpiryDate;
	private static String cardType;
	private static String operatorCode;
	private static String orderId;
	private static String productImageUrl;
	private static String productName;
	private static String topupAmount;
	private static String telco;
	private static String actualAmount;
	private static String product;
	private static String phoneNumber;
	private static String discount;
	private static String stockLock;
	private static String bankCode;
	private static String channelId;
	private static String branchCode;
	private static String priceAddService;
	private static String limit;
	/**
	 * These constants are public but not final, so any code can reassign them.
	 */
	public static String PAYMENT_FPX = "FPX";
	public static String TYPE_CREDIT = "CREDIT";
	public static String TYPE_DEBIT = "DEBIT";
	
	
	public static String getCustomerEmail() {
		return customerEmail;
	}
	public static void setCustomerEmail(String customerEmail) {
		MaintenanceActivity.customerEmail = customerEmail;
	}
	public static String getPaymentMethod() {
		return paymentMethod;
	}
	public static void setPaymentMethod(String paymentMethod) {
		MaintenanceActivity.paymentMethod = paymentMethod;
	}
	
	private static ArrayList<Object> pendingTasks = new ArrayList<Object>();  
	/**
	 * getAgencies returns this same list object, so changes made by a caller change the shared
	 * state.
	 */
	private static ArrayList<TelcoProduct> agencies = new ArrayList<TelcoProduct>();
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The context is stored before the task starts, so onPostExecute finds this activity
        // through getAppContext.
        MaintenanceActivity.setAppContext(this);
		super.onCreate(savedInstanceState);
		// The check starts on every onCreate, so recreating the activity, for example on rotation,
		// sends another request.
		new MaintenanceCheckTask().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public static int retryCount = 0;
	public static int pageIndex = 0;
	/**
	 * Unlike the other fields, transactionId and serviceCode start as "" rather than null.
	 */
	private static String transactionId = "";
	private static String serviceCode = "";

	
	public static Context getAppContext() {
		return appContext;
	}
	public static void setAppContext(Context appContext) {
		MaintenanceActivity.appContext = appContext;
	}
	public static String getTotalAmount() {
		return totalAmount;
	}
	public static void setTotalAmount(String totalAmount) {
		MaintenanceActivity.totalAmount = totalAmount;
	}
	public static String getPaymentName() {
		return paymentName;
	}
	public static void setPaymentName(String paymentName) {
		MaintenanceActivity.paymentName = paymentName;
	}
	/**
	 * The card fields are private and are never assigned in this class, so these getters return
	 * null.
	 */
	public static String getCardNumber() {
		return cardNumber;
	}
	public static String getCardHolderName() {
		return cardHolderName;
	}
	public static String getCardCvv() {
		return cardCvv;
	}
	public static String getCardExpiryDate() {
		return cardExpiryDate;
	}
	public static String getCardType() {
		return cardType;
	}
	public static String getOperatorCode() {
		return operatorCode;
	}
	public static void setOperatorCode(String operatorCode) {
		MaintenanceActivity.operatorCode = operatorCode;
	}
	public static String getOrderId() {
		return orderId;
	}
	public static void setOrderId(String orderId) {
		MaintenanceActivity.orderId = orderId;
	}
	public static String getProductImageUrl() {
		return productImageUrl;
	}
	public static void setProductImageUrl(String productImageUrl) {
		MaintenanceActivity.productImageUrl = productImageUrl;
	}
	public static String getProductName() {
		return productName;
	}
	public static void setProductName(String productName) {
		MaintenanceActivity.productName = productName;
	} 	 
	
	
	public static String getTopupAmount() {
		return topupAmount;
	}
	public static void setTopupAmount(String topupAmount) {
		MaintenanceActivity.topupAmount = topupAmount;
	}
	public static String getTelco() {
		return telco;
	}
	public static void setTelco(String telco) {
		MaintenanceActivity.telco = telco;
	}
	public static String getActualAmount() {
		return actualAmount;
	}
	public static void setActualAmount(String actualAmount) {
		MaintenanceActivity.actualAmount = actualAmount;
	}
	public static String getProduct() {
		return product;
	}
	public static void setProduct(String product) {
		MaintenanceActivity.product = product;
	}				  	
	public static String getPhoneNumber() {
		return phoneNumber;
	}
	public static void setPhoneNumber(String phoneNumber) {
		MaintenanceActivity.phoneNumber = phoneNumber;
	}		
	public static String getDiscount() {
		return discount;
	}
	public static void setDiscount(String discount) {
		MaintenanceActivity.discount = discount;
	}
	public static String getStockLock() {
		return stockLock;
	}
	public static void setStockLock(String stockLock) {
		MaintenanceActivity.stockLock = stockLock;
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
	public static String getPriceAddService() {
		return priceAddService;
	}
	public static void setPriceAddService(String priceAddService) {
		MaintenanceActivity.priceAddService = priceAddService;
	}
	public static String getLimit() {
		return limit;
	}
	public static void setLimit(String limit) {
		MaintenanceActivity.limit = limit;
	}
 	public static String getTelcoName() {
		return telcoName;
	}
	public static void setTelcoName(String telcoName) {
		MaintenanceActivity.telcoName = telcoName;
	}
	public static ArrayList<TelcoProduct> getAgencies() {
		return agencies;
	}

	public static String getPaymentTypeId() {
		return paymentTypeId;
	}
	public static void setPaymentTypeId(String paymentTypeId) {
		MaintenanceActivity.paymentTypeId = paymentTypeId;
	}
	public static void setPaymentChannel(String paymentChannel) {
		MaintenanceActivity.paymentChannel = paymentChannel;
	}

	// Shows a non-cancelable dialog that closes the activity when confirmed.
	public static void showMaintenanceDialog(final Context context, final String message) {
		((MaintenanceActivity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Showing a dialog on a finishing activity would fail because its window is going
				// away, so the dialog is skipped in that case.
				if (!((MaintenanceActivity) context).isFinishing()) {
					final AlertDialog dialog = new AlertDialog.Builder(context).create();
					// Back and outside taps cannot close the dialog; OK is the only way out, and
					// it closes the activity too.
					dialog.setCancelable(false);
					dialog.setTitle("Maintenance Break!");
					dialog.setMessage(message);
					dialog.setButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							((MaintenanceActivity) context).finish();
							// The dialog is dismissed after finish so it does not outlive the
							// activity's window.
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
	public static String getCouponCode() {
		return couponCode;
	}
	public static void setCouponCode(String couponCode) {
		MaintenanceActivity.couponCode = couponCode;
	}
	public static void setTransactionId(String transactionId) {
		MaintenanceActivity.transactionId = transactionId;
	}
	public static String getReferralCode() {
		return referralCode;
	}
	public static void setReferralCode(String referralCode) {
		MaintenanceActivity.referralCode = referralCode;
	}

	/**
	 * Builds "v" plus the package's versionName: "2.0" gives "v2.0". It falls back to "v1.6+" when
	 * the package lookup fails.
	 */
	public String getAppVersion() {
		String version = "v1.6+";
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return version;
		}
		// A null versionName would give "vnull".
		version = "v" + packageInfo.versionName;
		return version;
	}

	// Returns the first non-loopback IPv4 or IPv6 address, or "" if none is found.
	public String getIpAddress(boolean useIPv4) {
		try {
			// Interfaces and their addresses are walked in enumeration order, and the first match
			// is returned, so the result depends on that order.
			Iterator<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
			while (interfaces.hasNext()) {
				for (InetAddress address : Collections.list(interfaces.next().getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						// The address is upper-cased before checking, so IPv6 hex digits and any
						// zone name come back in capitals.
						String hostAddress = address.getHostAddress().toUpperCase();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(hostAddress);
						if (useIPv4) {
							if (isIPv4) {
								return hostAddress;
							}
						} else if (!isIPv4) {
							// drop the IPv6 zone suffix
							int zoneIndex = hostAddress.indexOf('%');
							// For example "FE80::1%WLAN0" is cut at the '%' to "FE80::1"; an
							// address without '%' is returned unchanged.
							if (zoneIndex >= 0) {
								hostAddress = hostAddress.substring(0, zoneIndex);
							}
							return hostAddress;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a SocketException from enumerating interfaces, is only
			// logged, and the method falls through to "".
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Runs the maintenance check off the main thread and reports back on the main thread in
	 * onPostExecute.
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
			// The request carries a single form parameter, application_id.
			requestParams.add(new BasicNameValuePair("application_id", "15"));
			response = client.request("https://backend.example/api/check_maintenance", 2, requestParams);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null response skips parsing, so no dialog appears and nothing else happens.
			if (response != null) {
				try {
					JSONObject object = new JSONObject(response);
					// Any result other than "false" (compared without case) counts, but only
					// together with a maintenance_description key.
					// {"result":"true","maintenance_description":"Down"} shows "Down", while
					// {"result":"FALSE"} shows nothing.
					if (!("" + object.getString("result")).equalsIgnoreCase("false")
							&& object.has("maintenance_description")) {
						String description = object.getString("maintenance_description");
						// The static context is used, not this task's outer instance, so if the
						// activity was recreated meanwhile the dialog goes to the newest instance.
						MaintenanceActivity.showMaintenanceDialog(MaintenanceActivity.getAppContext(), description);
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing "result" key only logs the error; the activity
					// stays open without a dialog.
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}
}
