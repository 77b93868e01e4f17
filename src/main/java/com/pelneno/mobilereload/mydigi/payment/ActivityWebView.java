/*
 * Runs the final payment step. onCreate reads the order details held by MaintenanceActivity,
 * builds a form-encoded body and posts it to a gateway URL in a WebView, picking the FPX endpoint
 * or the card endpoint by payment name. PaymentWebViewClient checks every page that finishes
 * loading, and the first time a result page URL appears it starts PaymentStatusTask, which calls
 * fetchReloadDetails for the order on a background thread. The task's onPostExecute parses the
 * reply, passes it with the order fields to ThankYouActivity and finishes this screen.
 * PopupChromeClient shows pages that open new windows as extra WebViews stacked in a container,
 * and the back key asks before leaving the payment.
 */
package com.pelneno.mobilereload.mydigi.payment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelneno.util.AppUtils;
import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.MaintenanceActivity;
import com.pelneno.mobilereload.mydigi.MainTabActivity;
import com.pelneno.mobilereload.mydigi.ThankYouActivity;
import com.pelneno.mobilereload.mydigi.service.ReloadDetailsClient;

import org.apache.http.util.EncodingUtils;

/**
 * Keeps its order fields in instance fields filled by onCreate, so PaymentStatusTask, an inner
 * class, can copy them into the result intent later.
 */
public class ActivityWebView extends MaintenanceActivity {

	private WebView webView;
	RelativeLayout loadingLayout;
	private RelativeLayout popupContainer;
	/**
	 * Lets only the first result page that finishes loading start a status fetch. It is cleared
	 * before the network check, so a later result page only writes a log line, even if the first
	 * attempt found no network.
	 */
	private boolean firstAttempt = true;
	private int pageCount = 0;
	String orderId,actualAmount, product, slock, phoneNumber, service, telco,
			priceAddService, telcoName, transactionNumber, transactionDate,
			paymentStatus3;
	String paymentUrl, postData;
	/**
	 * Written by PaymentStatusTask.doInBackground and read by its onPostExecute. It starts as an
	 * empty string, which onPostExecute treats the same as a failed fetch.
	 */
	String paymentResult = "";

	/**
	 * Picks which order fields are read here and which result intent is built. The code handles
	 * only "100" and "101".
	 */
	String serviceType;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview2);
		
		// The rest of the class assumes this value is not null, because equalsIgnoreCase is called
		// on it directly here and in onPostExecute.
		serviceType = MaintenanceActivity.getLimit();
		
		// The two branches read the same fields, except that "100" also reads the stock lock.
		// Under "101", slock stays null and is still put in the "Slock" extra.
		if(serviceType.equalsIgnoreCase("100")){
			
			priceAddService = MaintenanceActivity.getPriceAddService();
			telco = MaintenanceActivity.getTelco();
			orderId = MaintenanceActivity.getBankCode();
			phoneNumber = MaintenanceActivity.getPhoneNumber();
			actualAmount = MaintenanceActivity.getActualAmount();
			product = MaintenanceActivity.getProduct();
			service = MaintenanceActivity.getDiscount();
			telcoName = MaintenanceActivity.getTelcoName();
			slock = MaintenanceActivity.getStockLock();
			
		}else if(serviceType.equalsIgnoreCase("101")){
			
			priceAddService = MaintenanceActivity.getPriceAddService();
			telco = MaintenanceActivity.getTelco();
			orderId = MaintenanceActivity.getBankCode();
			phoneNumber = MaintenanceActivity.getPhoneNumber();
			actualAmount = MaintenanceActivity.getActualAmount();
			product = MaintenanceActivity.getProduct();
			service = MaintenanceActivity.getDiscount();
			telcoName = MaintenanceActivity.getTelcoName();
		}
		
		

		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLay);
		webView = (WebView) findViewById(R.id.webView1);
		popupContainer = (RelativeLayout) findViewById(R.id.relayWeb);

		// The gateway pages run scripts and open windows by themselves. Those windows are only
		// delivered to PopupChromeClient.onCreateWindow because multiple-window support is turned
		// on below.
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);

		// Page loads go through PaymentWebViewClient, which detects the result pages. Requests for
		// new windows go to PopupChromeClient.
		webView.setWebViewClient(new PaymentWebViewClient());
		
		webView.setWebChromeClient(new PopupChromeClient());

		String data = "ORANGE" + "567890" + "7777" + "1212"
				+ "999" + "3300000033" + "000000888800" + "840";
		
		// Any payment name other than "fpx" (case ignored) goes to the card endpoint, which also
		// gets the card fields and amount. Each value is passed through Uri.encode so that
		// characters such as '&' or '=' cannot split the form body.
		if(MaintenanceActivity.getPaymentName().equalsIgnoreCase("fpx")){
			paymentUrl = "https://www.reloadpay.example/paymentAPI/process_mobile_fpx_v2";
			postData = "invoiceNo=" + Uri.encode(MaintenanceActivity.getOrderId());
			
		} else {
			paymentUrl = "https://www.reloadpay.example/paymentAPI/process_mobile_cc_v2";
			postData = "Name=" + Uri.encode(MaintenanceActivity.getCardHolderName()) 
					+ "&PAN=" + Uri.encode(MaintenanceActivity.getCardNumber())
					+ "&expiryDate=" + Uri.encode(MaintenanceActivity.getCardExpiryDate()) 
					+ "&CVV2="+ Uri.encode(MaintenanceActivity.getCardCvv()) 
					+ "&invoiceNo=" + Uri.encode(MaintenanceActivity.getOrderId()) 
					+ "&amount=" +  Uri.encode(MaintenanceActivity.getTotalAmount()) 
					+ "&cardType=" + Uri.encode(MaintenanceActivity.getCardType());
			
		}
		
		// The overlay is hidden before the post, and PaymentWebViewClient.onPageStarted shows it
		// again as soon as the gateway page starts to load.
		loadingLayout.setVisibility(View.GONE);

		// postUrl sends the body as an application/x-www-form-urlencoded POST, so postData must
		// stay in name=value&name=value form, encoded as UTF-8 bytes.
		webView.postUrl(paymentUrl, EncodingUtils.getBytes(postData, "UTF-8"));

	}

	/**
	 * The back key never leaves directly. It always goes through the cancel dialog, so the user
	 * cannot step back through gateway pages inside the WebView.
	 */
	@Override
	public void onBackPressed() {
		showCancelDialog();
	}

	/**
	 * The dialog cannot be dismissed by tapping outside it. "Yes" returns to MainTabActivity with
	 * CLEAR_TOP, which removes the activities above it on the back stack, and then finishes this
	 * screen. "No" closes the dialog and leaves the payment page as it was.
	 */
	protected void showCancelDialog() {
		new AlertDialog.Builder(ActivityWebView.this)
				.setCancelable(false)
				.setMessage("Do you want to cancel payment?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										ActivityWebView.this,
										MainTabActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).show();
	}

	/**
	 * Started only by PaymentWebViewClient.onPageFinished. onPreExecute shows a modal progress
	 * dialog, doInBackground stores the server reply in paymentResult, and onPostExecute dismisses
	 * the dialog and moves to ThankYouActivity.
	 */
	private class PaymentStatusTask extends
			AsyncTask<String, Void, Void> {

		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(String... params) {
			
			ReloadDetailsClient client = new ReloadDetailsClient();
			
			// The lookup uses orderId, which onCreate fills from
			// MaintenanceActivity.getBankCode(), not from the order id sent in the post body.
			paymentResult = client.fetchReloadDetails(orderId);
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed first so it is gone whatever branch follows. If serviceType
			// is neither "100" nor "101", no branch starts an activity and the user stays on the
			// gateway page.
			progressDialog.dismiss();

			// A null, empty or "false" result all lead to the same failure screen with "INVALID
			// DATA" and PaymentStatus "false". Any other text is parsed below as a result string.
			if (paymentResult != null) {

				if (paymentResult.equalsIgnoreCase("")) {
					
					// The failure intents put fixed "INVALID DATA" text in place of the
					// transaction number and date, and carry no PIN, serial or reload status
					// extras.
					if(serviceType.equalsIgnoreCase("100")){

						Intent forwardwebviewinvalid = new Intent(getApplicationContext(), ThankYouActivity.class);
						forwardwebviewinvalid.putExtra("YourKeyName",actualAmount );
						forwardwebviewinvalid.putExtra("product",product);
						forwardwebviewinvalid.putExtra("PhoneNumber",phoneNumber);
						forwardwebviewinvalid.putExtra("transactionNumbers","INVALID DATA");
						forwardwebviewinvalid.putExtra("datetrans","INVALID DATA"); 
						forwardwebviewinvalid.putExtra("orderID",orderId);
						forwardwebviewinvalid.putExtra("Slock",slock);
						forwardwebviewinvalid.putExtra("service",service);
						forwardwebviewinvalid.putExtra("PaymentStatus","false");
						forwardwebviewinvalid.putExtra("Telco",telco);
						forwardwebviewinvalid.putExtra("PriceAddService",priceAddService);
						forwardwebviewinvalid.putExtra("TelcoName",telcoName);  
						forwardwebviewinvalid.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						forwardwebviewinvalid.putExtra("EXIT", true);
						startActivity(forwardwebviewinvalid);
						finish();

					}else if(serviceType.equalsIgnoreCase("101")){

						Intent forwardwebviewinvalid = new Intent(getApplicationContext(), ThankYouActivity.class);
						forwardwebviewinvalid.putExtra("YourKeyName",actualAmount );
						forwardwebviewinvalid.putExtra("product",product);
						forwardwebviewinvalid.putExtra("PhoneNumber",phoneNumber);
						forwardwebviewinvalid.putExtra("transactionNumbers","INVALID DATA");
						forwardwebviewinvalid.putExtra("datetrans","INVALID DATA"); 
						forwardwebviewinvalid.putExtra("orderID",orderId);
						forwardwebviewinvalid.putExtra("Slock",slock);
						forwardwebviewinvalid.putExtra("service",service);
						forwardwebviewinvalid.putExtra("PaymentStatus","false");
						forwardwebviewinvalid.putExtra("Telco",telco);
						forwardwebviewinvalid.putExtra("PriceAddService",priceAddService);
						forwardwebviewinvalid.putExtra("TelcoName",telcoName);  
						forwardwebviewinvalid.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						forwardwebviewinvalid.putExtra("EXIT", true);
						startActivity(forwardwebviewinvalid);
						finish();
					}

				} else if (paymentResult.equalsIgnoreCase("false")) {
					
					if(serviceType.equalsIgnoreCase("100")){

						Intent forwardwebviewfalse = new Intent(getApplicationContext(), ThankYouActivity.class);
						forwardwebviewfalse.putExtra("YourKeyName",actualAmount );
						forwardwebviewfalse.putExtra("product",product);
						forwardwebviewfalse.putExtra("PhoneNumber",phoneNumber);
						forwardwebviewfalse.putExtra("transactionNumbers","INVALID DATA");
						forwardwebviewfalse.putExtra("datetrans","INVALID DATA"); 
						forwardwebviewfalse.putExtra("orderID",orderId);
						forwardwebviewfalse.putExtra("Slock",slock);
						forwardwebviewfalse.putExtra("service",service);
						forwardwebviewfalse.putExtra("PaymentStatus","false");
						forwardwebviewfalse.putExtra("Telco",telco);
						forwardwebviewfalse.putExtra("PriceAddService",priceAddService);
						forwardwebviewfalse.putExtra("TelcoName",telcoName); 
						forwardwebviewfalse.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						forwardwebviewfalse.putExtra("EXIT", true);
						startActivity(forwardwebviewfalse);
						finish();

					}else if(serviceType.equalsIgnoreCase("101")){

						Intent forwardwebviewfalse = new Intent(getApplicationContext(), ThankYouActivity.class);
						forwardwebviewfalse.putExtra("YourKeyName",actualAmount );
						forwardwebviewfalse.putExtra("product",product);
						forwardwebviewfalse.putExtra("PhoneNumber",phoneNumber);
						forwardwebviewfalse.putExtra("transactionNumbers","INVALID DATA");
						forwardwebviewfalse.putExtra("datetrans","INVALID DATA"); 
						forwardwebviewfalse.putExtra("orderID",orderId);
						forwardwebviewfalse.putExtra("Slock",slock);
						forwardwebviewfalse.putExtra("service",service);
						forwardwebviewfalse.putExtra("PaymentStatus","false");
						forwardwebviewfalse.putExtra("Telco",telco);
						forwardwebviewfalse.putExtra("PriceAddService",priceAddService);
						forwardwebviewfalse.putExtra("TelcoName",telcoName); 
						forwardwebviewfalse.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						forwardwebviewfalse.putExtra("EXIT", true);
						startActivity(forwardwebviewfalse);
						finish();
					}

				} else {

					// The reply is a comma-separated list in this order: status, transaction
					// number, transaction date, PIN, PIN expiry date, serial number, reload
					// status. Fields that are missing stay empty. For example, "ok,TX1,D1" gives
					// status "ok", number "TX1", date "D1", and the other four empty. split drops
					// trailing empty fields, so "ok,TX1,," gives only two parts.
					String[] parts = paymentResult.split(",");
					String paymentStatus = parts[0] + "";
					String transactionNumberFetch = "";
					String transactionDateFetch = "";
					String pInNumberFetch = "";
					String Pin_ExpiredDateFetch = "";
					String SerialNoFetch = "";
					String reloadStatusFetch = "";

					if (parts.length > 1) {
						transactionNumberFetch = parts[1] + "";
					}

					if (parts.length > 2) {
						transactionDateFetch = parts[2] + "";
					}

					if (parts.length > 3) {
						pInNumberFetch = parts[3] + "";
					}

					if (parts.length > 4) {
						Pin_ExpiredDateFetch = parts[4] + "";
					}

					if (parts.length > 5) {
						SerialNoFetch = parts[5] + "";
					}
					
					if (parts.length > 6) {
						reloadStatusFetch = parts[6] + "";
					}

					// Copied into fields, but only read back just below when the intents are
					// filled.
					paymentStatus3 = paymentStatus;
					transactionNumber = transactionNumberFetch;
					transactionDate = transactionDateFetch;
					
					// Unlike the failure paths, PaymentStatus here is the first field of the
					// server reply, passed through unchanged, so ThankYouActivity must read its
					// value itself.
					if(serviceType.equalsIgnoreCase("100")){

						Intent forwardwebviewtrue = new Intent(getApplicationContext(), ThankYouActivity.class);
						forwardwebviewtrue.putExtra("YourKeyName",actualAmount );
						forwardwebviewtrue.putExtra("product",product);
						forwardwebviewtrue.putExtra("PhoneNumber",phoneNumber);
						forwardwebviewtrue.putExtra("orderID",orderId);
						forwardwebviewtrue.putExtra("Slock",slock);
						forwardwebviewtrue.putExtra("service",service);
						forwardwebviewtrue.putExtra("Telco",telco);
						forwardwebviewtrue.putExtra("PriceAddService",priceAddService);
						forwardwebviewtrue.putExtra("TelcoName",telcoName); 
						forwardwebviewtrue.putExtra("datetrans",transactionDate);
						forwardwebviewtrue.putExtra("PaymentStatus",paymentStatus3);
						forwardwebviewtrue.putExtra("transactionNumbers",transactionNumber);
						forwardwebviewtrue.putExtra("PInnumber",pInNumberFetch);
						forwardwebviewtrue.putExtra("Pinexpireddate",Pin_ExpiredDateFetch); 
						forwardwebviewtrue.putExtra("Serialno",SerialNoFetch); 
						forwardwebviewtrue.putExtra("reloadstatus",reloadStatusFetch); 
						forwardwebviewtrue.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						forwardwebviewtrue.putExtra("EXIT", true);
						startActivity(forwardwebviewtrue);
						finish();

					}else if(serviceType.equalsIgnoreCase("101")){

						Intent forwardwebviewtrue = new Intent(getApplicationContext(), ThankYouActivity.class);
						forwardwebviewtrue.putExtra("YourKeyName",actualAmount );
						forwardwebviewtrue.putExtra("product",product);
						forwardwebviewtrue.putExtra("PhoneNumber",phoneNumber);
						forwardwebviewtrue.putExtra("orderID",orderId);
						forwardwebviewtrue.putExtra("Slock",slock);
						forwardwebviewtrue.putExtra("service",service);
						forwardwebviewtrue.putExtra("Telco",telco);
						forwardwebviewtrue.putExtra("PriceAddService",priceAddService);
						forwardwebviewtrue.putExtra("TelcoName",telcoName); 
						forwardwebviewtrue.putExtra("datetrans",transactionDate);
						forwardwebviewtrue.putExtra("PaymentStatus",paymentStatus3);
						forwardwebviewtrue.putExtra("transactionNumbers",transactionNumber);
						forwardwebviewtrue.putExtra("PInnumber",pInNumberFetch);
						forwardwebviewtrue.putExtra("Pinexpireddate",Pin_ExpiredDateFetch); 
						forwardwebviewtrue.putExtra("Serialno",SerialNoFetch); 
						forwardwebviewtrue.putExtra("reloadstatus",reloadStatusFetch); 
						forwardwebviewtrue.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						forwardwebviewtrue.putExtra("EXIT", true);
						startActivity(forwardwebviewtrue);
						finish();
					}
				}
			}else{

				if(serviceType.equalsIgnoreCase("100")){

					Intent forwardwebviewinvalid = new Intent(getApplicationContext(), ThankYouActivity.class);
					forwardwebviewinvalid.putExtra("YourKeyName",actualAmount );
					forwardwebviewinvalid.putExtra("product",product);
					forwardwebviewinvalid.putExtra("PhoneNumber",phoneNumber);
					forwardwebviewinvalid.putExtra("transactionNumbers","INVALID DATA");
					forwardwebviewinvalid.putExtra("datetrans","INVALID DATA"); 
					forwardwebviewinvalid.putExtra("orderID",orderId);
					forwardwebviewinvalid.putExtra("Slock",slock);
					forwardwebviewinvalid.putExtra("service",service);
					forwardwebviewinvalid.putExtra("PaymentStatus","false");
					forwardwebviewinvalid.putExtra("Telco",telco);
					forwardwebviewinvalid.putExtra("PriceAddService",priceAddService);
					forwardwebviewinvalid.putExtra("TelcoName",telcoName);  
					forwardwebviewinvalid.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					forwardwebviewinvalid.putExtra("EXIT", true);
					startActivity(forwardwebviewinvalid);
					finish();

				}else if(serviceType.equalsIgnoreCase("101")){

					Intent forwardwebviewinvalid = new Intent(getApplicationContext(), ThankYouActivity.class);
					forwardwebviewinvalid.putExtra("YourKeyName",actualAmount );
					forwardwebviewinvalid.putExtra("product",product);
					forwardwebviewinvalid.putExtra("PhoneNumber",phoneNumber);
					forwardwebviewinvalid.putExtra("transactionNumbers","INVALID DATA");
					forwardwebviewinvalid.putExtra("datetrans","INVALID DATA"); 
					forwardwebviewinvalid.putExtra("orderID",orderId);
					forwardwebviewinvalid.putExtra("Slock",slock);
					forwardwebviewinvalid.putExtra("service",service);
					forwardwebviewinvalid.putExtra("PaymentStatus","false");
					forwardwebviewinvalid.putExtra("Telco",telco);
					forwardwebviewinvalid.putExtra("PriceAddService",priceAddService);
					forwardwebviewinvalid.putExtra("TelcoName",telcoName);  
					forwardwebviewinvalid.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					forwardwebviewinvalid.putExtra("EXIT", true);
					startActivity(forwardwebviewinvalid);
					finish();
				}
			}

		}

		/**
		 * Runs on the UI thread before doInBackground. The dialog is indeterminate and is stored
		 * so onPostExecute can dismiss it.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ActivityWebView.this, "",
					"Please wait while we process your payment.", true);
		}

	}

	/**
	 * Keeps all navigation inside the one payment WebView, toggles the loading overlay, and starts
	 * the status fetch when a result page is reached.
	 */
	private class PaymentWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Returning true after loading the URL in this activity's WebView means links never
			// open in an outside browser. The field is used because the parameter of the same name
			// hides it.
			ActivityWebView.this.webView.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Certificate errors are never bypassed on the payment page.
			super.onReceivedSslError(view, handler, error);
		}

		/**
		 * The overlay shown by onPageStarted is hidden here for every page. The two result URLs
		 * are matched by substring, so query strings or longer paths after them still count.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			loadingLayout.setVisibility(View.GONE);
			pageCount++;

			// The FPX result page and the card result page are handled the same way. Whichever of
			// them finishes first uses up firstAttempt.
			if (url
					.contains("https://www.reloadpay.example/payments/fpx_indirect_result")) {

				if (firstAttempt) {
					firstAttempt = false;

					// With no network, an error dialog is shown and no fetch starts. Since
					// firstAttempt is already false, a reload of the result page will not try
					// again.
					if (AppUtils
							.isNetworkAvailable(ActivityWebView.this)) {
						new PaymentStatusTask().execute();
					} else {
						AppUtils.showErrorDialog(ActivityWebView.this);
					}
				} else {
					Log.i("LOG GETPAYMENT STATUS", "Try to call again.");
				}
			} else if (url
					.contains("https://www.reloadpay.example/payments/return_result_cc")) {

				if (firstAttempt) {
					firstAttempt = false;

					if (AppUtils
							.isNetworkAvailable(ActivityWebView.this)) {
						new PaymentStatusTask().execute();
					} else {
						AppUtils.showErrorDialog(ActivityWebView.this);
					}
				} else {
					Log.i("LOG GETPAYMENT STATUS", "Try to call again.");
				}

			}
			super.onPageFinished(view, url);
		}

		/**
		 * Shows the loading overlay while each page loads, including pages reached through
		 * shouldOverrideUrlLoading.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			loadingLayout.setVisibility(View.VISIBLE);
			
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Shows windows opened by the payment pages as WebViews added on top of popupContainer, and
	 * takes them off again when a page closes its window.
	 */
	class PopupChromeClient extends WebChromeClient {

		@Override
		public boolean onCreateWindow(WebView view, boolean dialog,
				boolean userGesture, Message resultMsg) {
			// The popup reuses this chrome client, so it can open and close windows of its own. It
			// gets a plain WebViewClient, so its page loads do not toggle the overlay or trigger
			// the status fetch.
			WebView newWebView = new WebView(ActivityWebView.this);

			WebSettings settings = newWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setSupportMultipleWindows(true);

			newWebView.setWebChromeClient(this);
			newWebView.setWebViewClient(new WebViewClient());

			// set layout params to fill parent
			newWebView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));

			// add the created view to the viewgroup
			popupContainer.addView(newWebView);

			// set the webview transport
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			// Handing the new WebView to the transport and sending the message makes WebView load
			// the requested window into it. Returning true tells WebView that a window was
			// created.
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();

			return true;
		}

		/**
		 * Removes the last child of popupContainer, which is the most recently added popup, and
		 * then destroys the WebView whose page asked to close.
		 */
		@Override
		public void onCloseWindow(WebView view) {
			popupContainer.removeViewAt(popupContainer.getChildCount() - 1);
			view.destroy();
		}
	}
}
