/*
 * Runs one payment through a hosted gateway page inside a WebView and then opens a result screen.
 * onCreate reads the order details from MaintenanceActivity's static getters, builds a URL-encoded
 * form with a SHA-512 signature and POSTs it into the WebView. PaymentWebViewClient keeps all
 * navigation in that WebView, shows a loading overlay per page, and marks gateway callback pages
 * so that onBackPressed can ignore Back there. On the first page start that matches the callback
 * URL it schedules TransactionQueryTask ten seconds later. That task queries the order's status
 * and hands the reply fields to ThankYouActivity. PaymentChromeClient hosts pages opened as new
 * windows as views stacked in webContainer.
 */
package com.pelneno.mobilereload.mydigi.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.MainTabActivity;
import com.pelneno.mobilereload.mydigi.MaintenanceActivity;
import com.pelneno.mobilereload.mydigi.ThankYouActivity;
import com.pelneno.util.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ActivityUpayMobilePaymentWeb extends MaintenanceActivity{

	private WebView webView;
	private boolean readyFlag = true;
	private int pageCount = 0;
	/**
	 * Built once in onCreate and used only for the initial POST.
	 */
	String postUrl;
	String postData;

	/**
	 * Gateway form fields, each filled in onCreate before postData is assembled from them.
	 */
	String transactionUrl;
	String merchantIdentifier;
	String amount;
	String txnDescription;
	String customerId;
	String orderId;
	String installment;
	String customerName;
	String customerEmail;
	String customerCountry;
	String billingAddress;
	String shippingAddress;
	String shippingCost;
	String customerIp;
	String callbackUrl;
	String txnSignature;
	String itemName;
	String itemAmount;
	String quantity;
	String isTest;
	String sourceFrom;
	String extraParam = "";
	// below are the product information value
	String serviceType;
	/**
	 * Copied only when serviceType is "100" or "101"; for any other value these stay null and
	 * reach ThankYouActivity as null extras.
	 */
	String priceAddService;
	String telco;
	String orderStatusFallback;
	String phoneNumber;
	String actualAmount;
	String product;
	String slockCode;
	/**
	 * Set only in the "100" branch, so for "101" the Slock extra is null.
	 */
	String service;
	String telcoName; 
	
	String remark = "";
	/**
	 * Sent as MOBILE_VERSION, separate from the installed version that getAppVersion supplies for
	 * APP_VERSION and TXN_DESC.
	 */
	String mobileVersion = "2.2.5";
	String mobileOs = "ANDROID";
	String deviceId = "";
	String referralCode = "";
	String imei_number = "";
	/**
	 * Upper-case copies of order values, each posted under the key of the same name.
	 */
	String ACTUAL_AMOUNT = "";
	String VOUCHER_CODE = "";
	String VOUCHER_AMOUNT = "";
	String CUSTOMER_MOBILE = "";
	
	RelativeLayout loadingLayout;
	/**
	 * Cleared on the first callback page start, so the status query is scheduled once even if the
	 * callback page loads again.
	 */
	boolean callbackPending = true;

	private RelativeLayout webContainer;
	private boolean finishedFlag = false;
	/**
	 * Recomputed on every page start and read by onBackPressed.
	 */
	private boolean onCallbackPage = false;
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview2);
        // ANDROID_ID, posted as DEVICE_ID.
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        
        // getLimit() must return non-null here, because equalsIgnoreCase is called on its result.
        serviceType = MaintenanceActivity.getLimit();
        if(serviceType.equalsIgnoreCase("100")){
        	priceAddService    = MaintenanceActivity.getPriceAddService(); 
        	telco              = MaintenanceActivity.getTelco();
        	orderStatusFallback= MaintenanceActivity.getBankCode();
        	phoneNumber        = MaintenanceActivity.getPhoneNumber();
        	actualAmount       = MaintenanceActivity.getActualAmount();
        	product            = MaintenanceActivity.getProduct();
        	service            = MaintenanceActivity.getDiscount();
        	telcoName          = MaintenanceActivity.getTelcoName();
        	slockCode          = MaintenanceActivity.getStockLock();
        	
        } else if (serviceType.equalsIgnoreCase("101")){
        	priceAddService    = MaintenanceActivity.getPriceAddService(); 
        	telco              = MaintenanceActivity.getTelco();
        	orderStatusFallback= MaintenanceActivity.getBankCode();
        	phoneNumber        = MaintenanceActivity.getPhoneNumber();
        	actualAmount       = MaintenanceActivity.getActualAmount();
        	product            = MaintenanceActivity.getProduct();
        	service            = MaintenanceActivity.getDiscount();
        	telcoName          = MaintenanceActivity.getTelcoName();
        	
        }
        
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLay);
		webView = (WebView) findViewById(R.id.webView1);
		webContainer = (RelativeLayout) findViewById(R.id.relayWeb);

		// JavaScript is on for the gateway page; form data and passwords are not stored by the
		// WebView.
		final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        
        // Enable Zooming
        webSettings.setBuiltInZoomControls(true);
        // With multiple windows supported, window.open from the page is routed to
        // PaymentChromeClient.onCreateWindow instead of replacing the current page.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new PaymentChromeClient());
		
		String appVersion = getAppVersion();
        
        transactionUrl = "https://www.paygateway.example/SampleCoGateway/transaction_window";
        merchantIdentifier = "SAMPLECO_APP";
        // AMOUNT is the total to charge, while itemAmount below is the top-up amount that goes
        // into amount_1 and the signature.
        amount = MaintenanceActivity.getTotalAmount();
        txnDescription = "Mobile reload "+ MaintenanceActivity.getProductName() + " " + MaintenanceActivity.getTopupAmount() + " " + "ANDROID Mobile Top-up " + appVersion;
        customerId = "9999";
        orderId =  MaintenanceActivity.getOrderId();
        installment = "0";
        customerName = "sampleco";
        customerEmail = "" + MaintenanceActivity.getCustomerEmail();
        customerCountry = "sampleco";
        billingAddress = "sampleco";
        shippingAddress = "sampleco";
        shippingCost = "0";
        referralCode = MaintenanceActivity.getReferralCode();
	    ACTUAL_AMOUNT = MaintenanceActivity.getActualAmount();
	    VOUCHER_CODE = MaintenanceActivity.getCouponCode();
	    VOUCHER_AMOUNT = MaintenanceActivity.getServiceCode();
	    CUSTOMER_MOBILE = MaintenanceActivity.getPhoneNumber();
	    
        // The IMEI is read only when a network is available; otherwise IMEI_NUMBER is posted
        // empty.
        if(AppUtils.isNetworkAvailable(this)){
        	imei_number = AppUtils.getImei(this);
        }else{
        	imei_number = "";
        }
        
        try{
        	WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        	int ip = wifiInfo.getIpAddress();
        	String ipString = String.format(Locale.getDefault(),"%d.%d.%d.%d",(ip & 0xff),(ip >> 8 & 0xff),(ip >> 16 & 0xff),(ip >> 24 & 0xff));
        } catch (Exception e){
        	// failures of the Wi-Fi address lookup are ignored
        }
        customerIp = getIpAddress(true);
        callbackUrl = "https://203.0.113.10/SchedulerWS/CallbackInfo.asmx?op=callbackDatafromUpay";

        itemAmount = MaintenanceActivity.getTopupAmount();
        // The hash covers the top-up amount in itemAmount, not the total in amount, so changing
        // either value or its source changes TXN_SIGNATURE.
        txnSignature = computeSignature(merchantIdentifier,"YOUR_SIGNATURE_SECRET",customerId,itemAmount,installment);

        itemName = MaintenanceActivity.getTelcoName() + " " + MaintenanceActivity.getTopupAmount();
        quantity = "1";
        isTest = "N";
        sourceFrom = "MOBILE";
        
        postUrl = transactionUrl;
    	// Every value passes through Uri.encode, so spaces and reserved characters cannot split
    	// pairs; for example "Mobile reload X 10" is sent as Mobile%20reload%20X%2010.
    	postData = "MERCHANT_IDENTIFIER="+Uri.encode(merchantIdentifier)+
		         "&AMOUNT="+Uri.encode(amount)+
		         "&TXN_DESC="+Uri.encode(txnDescription)+
		         "&REFERRAL_CODE="+Uri.encode(referralCode)+
		         "&APP_VERSION="+Uri.encode(appVersion)+
		         "&ACTUAL_AMOUNT="+Uri.encode(ACTUAL_AMOUNT)+
		         "&VOUCHER_CODE="+Uri.encode(VOUCHER_CODE)+
		         "&VOUCHER_AMOUNT="+Uri.encode(VOUCHER_AMOUNT)+
		         "&CUSTOMER_MOBILE="+Uri.encode(CUSTOMER_MOBILE)+
		         "&IMEI_NUMBER="+Uri.encode(imei_number)+
		         "&CUSTOMER_ID="+Uri.encode(customerId)+
		         "&ORDER_ID="+Uri.encode(orderId)+
		         "&INSTALLMENT="+Uri.encode(installment)+
		         "&CUSTOMER_NAME="+Uri.encode(customerName)+
		         "&CUSTOMER_EMAIL="+Uri.encode(customerEmail)+
		         "&CUSTOMER_COUNTRY="+Uri.encode(customerCountry)+
		         "&CUSTOMER_BILLING_ADDRESS="+Uri.encode(billingAddress)+
		         "&CUSTOMER_SHIPPING_ADDRESS="+Uri.encode(shippingAddress)+
		         "&CUSTOMER_SHIPPING_COST="+Uri.encode(shippingCost)+
		         "&CUSTOMER_IP="+Uri.encode(customerIp)+
		         "&CALLBACK_URL="+Uri.encode(callbackUrl)+
		         "&TXN_SIGNATURE="+Uri.encode(txnSignature)+
		         "&item_name_1="+Uri.encode(itemName)+ // payment name
		         "&amount_1="+Uri.encode(itemAmount)+ // payment amount
		         "&quantity_1="+Uri.encode(quantity)+
		         "&IS_TEST="+Uri.encode(isTest)+
		         "&SOURCE_FROM="+Uri.encode(sourceFrom)+
		         "&PAYMENT_METHOD="+Uri.encode(MaintenanceActivity.getPaymentMethod())+
		         "&MOBILE_VERSION="+Uri.encode(mobileVersion)+
		         "&MOBILE_OS="+Uri.encode(mobileOs)+
		         "&DEVICE_ID="+Uri.encode(deviceId)+
		         "&APP_NAME="+Uri.encode("Mobile Top-up");
    	
		// The overlay is hidden before the POST; onPageStarted shows it again as soon as the
		// gateway page begins loading.
		loadingLayout.setVisibility(View.GONE);
        // The form body is sent as UTF-8 bytes, matching the encoding Uri.encode assumes.
        webView.postUrl(postUrl, EncodingUtils.getBytes(postData,"UTF-8"));
        
        
    }
	
	@Override
	public void onBackPressed() {
		
		// On a gateway callback or fpx_indirect page Back does nothing, so the user stays while
		// the status query is pending; elsewhere it asks for confirmation.
		if (!onCallbackPage) {
			showCancelDialog();
		}
		
	}
	
	/**
	 * Yes returns to MainTabActivity with CLEAR_TOP and finishes this screen; No just closes the
	 * dialog. setCancelable(false) means the dialog must be answered with a button.
	 */
	protected void showCancelDialog() {
		String alertCancel =  getResources().getString(R.string.cancelpayment_text);
		String alertYes =  getResources().getString(R.string.yes_text);
		String alertNo =  getResources().getString(R.string.no_text);

	    new AlertDialog.Builder(this)
	    .setCancelable(false)
	        .setMessage(alertCancel)
	        .setPositiveButton(alertYes,
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {

	    						Intent intent = new Intent(ActivityUpayMobilePaymentWeb.this,
	    								MainTabActivity.class);
	    						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    						startActivity(intent);
	    						finish();
	                }
	            })
	        .setNegativeButton(alertNo, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {

	            }
	        }).show();
	}

	/**
	 * Hashes secret + merchantId + customerId + amount as UTF-8 bytes with SHA-512 and returns 128
	 * lower-case hex digits. It returns null only if SHA-512 is unavailable.
	 */
	public static String computeSignature(String merchantId, String secret, String customerId, String amount, String installment) {
        String signature = secret+merchantId+customerId+amount;
        String hashString = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-512");
            try {
                digest.update(signature.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte messageDigest[] = digest.digest();

            // Signum 1 makes the digest a positive number, so toString(16) has no minus sign but
            // drops leading zero digits; a digest starting with byte 0x0A yields 127 characters,
            // and the loop adds one '0'.
            BigInteger number = new BigInteger(1,messageDigest);
            hashString = number.toString(16);

            // Pad with leading zeros
            while (hashString.length() < 128)
            {
                hashString = '0' + hashString;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        return hashString;
    } 

	class PaymentChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                boolean isUserGesture, Message resultMsg) {
            // The new window gets the same chrome client, so nested window.open calls are handled
            // the same way. A plain WebViewClient means its navigation skips the callback
            // detection in PaymentWebViewClient.
            WebView newWebView = new WebView(ActivityUpayMobilePaymentWeb.this);
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            newWebView.getSettings().setSupportMultipleWindows(true);
            newWebView.setWebChromeClient(this);
            newWebView.setWebViewClient(new WebViewClient());
            newWebView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Each new window is added as the topmost child of webContainer, covering the payment
            // page.
            webContainer.addView(newWebView);

            // Handing the view back through the transport and sending the message completes the
            // page's window.open; returning true reports that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }
        @Override
        public void onCloseWindow(WebView window) {
        	// Removes the most recently added child, treating open windows as a stack, then
        	// destroys the closed WebView.
        	webContainer.removeViewAt(webContainer.getChildCount()-1);
        	window.destroy();
        }
    }
	
	private class PaymentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every link is loaded into the main webView field rather than the view argument, and
            // returning true stops the default handling.
            ActivityUpayMobilePaymentWeb.this.webView.loadUrl(url);
            return true;
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        	// Each listed certificate error is logged and the load cancelled; any other error goes
        	// to the default handler, which also cancels.
        	if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                Log.i("SSL Error","SSL Untrusted");
                handler.cancel();
            } else if (error.getPrimaryError() == SslError.SSL_EXPIRED) {
            	Log.i("SSL Error","SSL Expired");
                handler.cancel();
            } else if (error.getPrimaryError() == SslError.SSL_IDMISMATCH) {
            	Log.i("SSL Error","ID Mismatch");
                handler.cancel();
            } else if (error.getPrimaryError() == SslError.SSL_NOTYETVALID) {
            	Log.i("SSL Error","SSL Not Yet Valid");
                handler.cancel();
            } else if (error.getPrimaryError() == SslError.SSL_INVALID) {
            	Log.i("SSL Error","SSL Invalid");
                handler.cancel();
            } else if(error.getPrimaryError() == SslError.SSL_DATE_INVALID){
            	Log.i("SSL Error","Date Invalid");
            	handler.cancel();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        /**
         * Hides the overlay when each page finishes, pairing with the show in onPageStarted.
         */
        public void onPageFinished(WebView view, String url) {
        	loadingLayout.setVisibility(View.GONE);
			
			super.onPageFinished(view, url);
        }

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadingLayout.setVisibility(View.VISIBLE);
			// Used only if decoding throws; otherwise decodedUrl becomes callbackUrl decoded.
			String decodedUrl = "https://www.paygateway.example/SampleCoGateway/transaction_window_callback";
			try {
				decodedUrl = URLDecoder.decode(callbackUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// contains() also matches the callback URL with a query string appended.
			if (url.contains(decodedUrl) && callbackPending) {
				callbackPending = false;
				// Perform async http get request after 10secs
				final Handler handler = new Handler();
				// onPageStarted runs on the UI thread, so this Handler posts to it and the task is
				// started from that thread 10000 ms later.
				handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
					  TransactionQueryTask task = new TransactionQueryTask();
					  task.execute();
				  }
				}, 10000);
			}
			
			// Both gateway URLs count as callback pages; any other page clears the flag and brings
			// back the cancel dialog.
			if (url.contains("https://www.paygateway.example/SampleCoGateway/transaction_window_callback") || url.contains("https://www.paygateway.example/SampleCoGateway/fpx_indirect")) {
				onCallbackPage = true;
			} else {
				onCallbackPage = false;
			}
			
			super.onPageStarted(view, url, favicon);
		}
    }
	
	/**
	 * Runs the status query off the UI thread and then opens ThankYouActivity from onPostExecute.
	 */
	class TransactionQueryTask extends AsyncTask<String, Void, Void> {
		String responseBody;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {

			// orderId and merchantIdentifier are appended as they are, without URL encoding.
			String query_string = "ORDER_ID=" + orderId + "&MERCHANT_IDENTIFIER=" + merchantIdentifier;

			String query_url = "https://paygateway.example/SampleCoGateway/transaction_query";
			String url = query_url + "?" + query_string;
			
			try {
				OkHttpClient client = new OkHttpClient();

				Request request = new Request.Builder().url(url).build();
				Response response = client.newCall(request).execute();
				assert response != null;
				// A non-2xx reply is thrown into the same catch as a network failure, so both
				// leave responseBody empty.
				if (!response.isSuccessful()) {

					throw new IOException("Unexpected code " + response);

				} else {

					responseBody = response.body().string();
					
				}

			} catch (IOException e1) {
				e1.printStackTrace();
				// no reply: read as an unreadable one, so the result screen still opens
				responseBody = "";
			}

			// At this point responseBody holds either the reply text or "" from the catch.
			if (responseBody != null) {

				String STATUS_CODE = "";

				try {
					// An empty or non-JSON body throws here, leaving STATUS_CODE as "".
					JSONObject obj = new JSONObject(responseBody);
					STATUS_CODE = obj.getString("STATUS_CODE");

				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				// Only logs; nothing below depends on this check.
				if (STATUS_CODE.equalsIgnoreCase("0") ) {
					try {
						Log.i("Transaction Query", "Success");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

			return null;
		}

	    @Override
	    protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, so starting an activity and finishing
			// are allowed here.
			if (responseBody != null) {
				String STATUS_CODE = "";
				String STATUS_DESC = null;
				String ORDER_ID = null;
				String TXN_ID = "";
				String TXN_TIMESTAMP = "";
				String PAY_TYPE = null;
				// getString throws at the first missing key, so later fields keep their defaults;
				// a reply without ORDER_ID leaves TXN_ID and TXN_TIMESTAMP as "".
				try {
					JSONObject obj = new JSONObject(responseBody);
					STATUS_CODE = obj.getString("STATUS_CODE");
					STATUS_DESC = obj.getString("STATUS_DESC");
					ORDER_ID = obj.getString("ORDER_ID");
					TXN_ID = obj.getString("TXN_ID");
					TXN_TIMESTAMP = obj.getString("TXN_TIMESTAMP");
					PAY_TYPE = obj.getString("PAY_TYPE");

				} catch (JSONException e) {
					e.printStackTrace();
					// On any parse failure the order id from MaintenanceActivity is stored in
					// orderStatusFallback.
					orderStatusFallback = MaintenanceActivity.getOrderId();
				}
				
				// Only logs; the result screen opens whatever the status code.
				if (STATUS_CODE.equalsIgnoreCase("00")) {
					try {
						Log.i("Transaction Query", "Success");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
					// The order id shown comes from MaintenanceActivity, not from the ORDER_ID in
					// the reply.
					String OrderID = MaintenanceActivity.getOrderId();
					String paymentstat = STATUS_CODE;
					String datetrans = TXN_TIMESTAMP;
					String transactionNumbers = TXN_ID;
					String orderID =  OrderID;					

					// PaymentStatus carries the raw STATUS_CODE, which is "" when the reply was
					// missing or unreadable.
					Intent intent = new Intent(ActivityUpayMobilePaymentWeb.this.getApplicationContext(),
							ThankYouActivity.class);
					// The YourKeyName extra carries actualAmount.
					intent.putExtra("YourKeyName", actualAmount);
					intent.putExtra("product", product);
					intent.putExtra("PhoneNumber", phoneNumber); //PhoneNo
					intent.putExtra("transactionNumbers", transactionNumbers);
					intent.putExtra("datetrans", datetrans); //Date Tran
					intent.putExtra("orderID", orderID);
					intent.putExtra("Slock", slockCode);
					intent.putExtra("service", service);
					intent.putExtra("PaymentStatus", paymentstat);	//payment status
					intent.putExtra("Telco", telco);
					intent.putExtra("PriceAddService", priceAddService);
					intent.putExtra("TelcoName", telcoName);
					// CLEAR_TOP and EXIT are set, and finish() removes this payment screen so Back
					// cannot return to the gateway page.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		intent.putExtra("EXIT", true); //passing the Exit
		            startActivity(intent);
		            finish();
			}
	    	
	    }

	}
}
