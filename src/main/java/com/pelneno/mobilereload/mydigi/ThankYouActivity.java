/*
 * Shows the outcome of a reload payment from values passed in the launching intent, records
 * successful orders, and offers follow-up actions. onCreate binds the views and reads every extra
 * with an empty-string default. It then branches on the payment status: "false" opens a
 * customer-service dialog; "00" sets statusCode to 0, reveals the PIN area, saves the order and
 * shows a success dialog; any other value shows a failure dialog and may start LoadTask to send
 * the slock value to UnlockStockClient. The dialog methods and the later telco styling block all
 * read statusCode, so it must be parsed before them. Each dialog method also wires the exit area,
 * and back presses are ignored.
 */
package com.pelneno.mobilereload.mydigi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.database.TransactionDbHelper;
import com.pelneno.mobilereload.mydigi.service.UnlockStockClient;
import com.pelneno.util.AppUtils;

public class ThankYouActivity extends MaintenanceActivity{
	String deviceId,deviceModel,androidId,deviceSerial,osVersion, platformCode;
	
	String telcoName,serialNumber,pinCode,pinExpiry,pinNumber,pinExpiryDate,pinSerial,autoReloadStatus,telco;
	TextView telcoNameView,pinSnText,pinExpiryText,pinNumberText,voucherLabel,voucherText;
		/**
		 * Cleared on the success path just before the first dialog is chosen.
		 */
		private boolean firstRun=true;
		LinearLayout pinLayout;
		private LinearLayout screenshotLayout;
		RelativeLayout exitLayout;
		RelativeLayout historyLayout;
		String orderId,service,paymentStatus,product,slock,amount,phoneNumber,priceAddService;
		TextView orderIdText,moreInfoText,transactionIdText,reloadText,mobileText,dateText;
		ImageView logoImageView,lineImageView,iconImage;
		LinearLayout scrollView;
		String transactionDate, reloadStatus;
		TextView titleText,messageText,telcoText;
		LinearLayout detailLayout;
		String transactionNumbers;
		/**
		 * Written by LoadTask on its background thread and available once onPostExecute runs on
		 * the UI thread.
		 */
		String remoteResult="";
		// The unlock of this screen, when it started one
		private LoadTask unlockTask;
		private boolean isPending = false;

		// Stays 91 unless the payment status is "00"
		int statusCode=91;

		TransactionDbHelper orderReporter = new TransactionDbHelper(this);
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before any findViewById call below, or those lookups return
		// null.
		setContentView(R.layout.mr_thank_you);
		
		exitLayout=(RelativeLayout)findViewById(R.id.exit);
		historyLayout=(RelativeLayout)findViewById(R.id.relHistory);

		orderIdText =(TextView)findViewById(R.id.oderidtxt);
		voucherLabel =(TextView)findViewById(R.id.vouchertext);
		voucherText =(TextView)findViewById(R.id.vouchertxt);
		moreInfoText =(TextView)findViewById(R.id.moreinfo);
		logoImageView =(ImageView)findViewById(R.id.ImageView033);
		lineImageView =(ImageView)findViewById(R.id.ImageView02);
		iconImage =(ImageView)findViewById(R.id.ImageView01);
		scrollView=(LinearLayout)findViewById(R.id.ScrollView01);
		detailLayout=(LinearLayout)findViewById(R.id.detailLayout);

		titleText =(TextView)findViewById(R.id.TextView01);
		messageText =(TextView)findViewById(R.id.TextView02);

			telcoText =(TextView)findViewById(R.id.telcotxt);
			transactionIdText =(TextView)findViewById(R.id.tranIDtxt);
			reloadText =(TextView)findViewById(R.id.reloadtxt);
			mobileText =(TextView)findViewById(R.id.mobiletxt);
			dateText =(TextView)findViewById(R.id.datetxt);

		
		iconImage.setImageResource(R.drawable.thank_you_icon);
		lineImageView.setImageResource(R.drawable.line_orange);
		
		 pinSnText =(TextView) findViewById(R.id.tv_pin_sn);
		 pinExpiryText  =(TextView) findViewById(R.id.tv_exp_date);
		 pinNumberText =(TextView) findViewById(R.id.tv_pin_num);
		 
		 pinLayout  =(LinearLayout) findViewById(R.id.pinlay);

		androidId =	android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
		deviceSerial = android.os.Build.SERIAL;
		
		// deviceId is null when either part is missing; otherwise it is ANDROID_ID followed
		// directly by the build serial.
		if(androidId == null || deviceSerial==null)
			deviceId=null;
		else
			deviceId=androidId+deviceSerial;
		
		deviceModel= android.os.Build.MODEL;
		osVersion= android.os.Build.VERSION.RELEASE;
		platformCode="2";


		Intent intent=getIntent();
		
// Each extra falls back to "" when absent, so the later equalsIgnoreCase calls, setText calls and
// "RM" concatenations never see null. For example, a missing amount is shown as just "RM".
if(intent.getStringExtra("PhoneNumber")!=null)
	phoneNumber=intent.getStringExtra("PhoneNumber");
else
	phoneNumber= "";

if(intent.getStringExtra("PriceAddService")!=null)
	priceAddService=intent.getStringExtra("PriceAddService");
else
	priceAddService= "";
		
		// The amount is read under the key "YourKeyName" and is shown later with an "RM" prefix.
		if(intent.getStringExtra("YourKeyName")!=null)
			amount=intent.getStringExtra("YourKeyName");
		else
			amount="";
if(intent.getStringExtra("product")!=null)
	product=intent.getStringExtra("product");
else
	product="";
if(intent.getStringExtra("transactionNumbers")!=null)
	transactionNumbers=intent.getStringExtra("transactionNumbers");
else
	transactionNumbers="";
if(intent.getStringExtra("datetrans")!=null)
	transactionDate=intent.getStringExtra("datetrans");
else
	transactionDate="";

if(intent.getStringExtra("orderID")!=null)
	orderId=intent.getStringExtra("orderID");
else
	orderId="";
		if(intent.getStringExtra("service")!=null)
			service=intent.getStringExtra("service");
			else
				service="";
	if(intent.getStringExtra("PaymentStatus")!=null)
			paymentStatus=intent.getStringExtra("PaymentStatus");
else
			paymentStatus="";
	
			if(intent.getStringExtra("reloadstatus")!=null)
				reloadStatus=intent.getStringExtra("reloadstatus");
	else
				reloadStatus="";
			
		        if(intent.getStringExtra("Slock")!=null)
		        	slock=intent.getStringExtra("Slock");
		else
		        	slock="";
		        
 if(intent.getStringExtra("Telco")!=null)
		        	telco=intent.getStringExtra("Telco");
		else
		        	telco="";
 
 if(intent.getStringExtra("TelcoName")!=null)
     telcoName=intent.getStringExtra("TelcoName");
 else
	 telcoName="";
 
 if(intent.getStringExtra("PInnumber")!=null)
     pinCode=intent.getStringExtra("PInnumber");
else
	 pinCode="";
		        
 if(intent.getStringExtra("Pinexpireddate")!=null)
     pinExpiry=intent.getStringExtra("Pinexpireddate");
 else
	 pinExpiry="";
 
 if(intent.getStringExtra("Serialno")!=null)
     serialNumber=intent.getStringExtra("Serialno");
 else
	 serialNumber="";
 
 
if(intent.getStringExtra("pinNumber")!=null)
	pinNumber=intent.getStringExtra("pinNumber");
else
	pinNumber="";

if(intent.getStringExtra("pinExpiredDate")!=null)
	pinExpiryDate=intent.getStringExtra("pinExpiredDate");
else
	pinExpiryDate="";

if(intent.getStringExtra("pinSerialNumber")!=null)
	pinSerial=intent.getStringExtra("pinSerialNumber");
else
	pinSerial="";

if(intent.getStringExtra("autoReloadStatus")!=null)
	autoReloadStatus=intent.getStringExtra("autoReloadStatus");
else
	autoReloadStatus="";
     
        // The date is shown whatever the payment status turns out to be.
        dateText.setText(transactionDate);
	
	telcoNameView=(TextView) findViewById(R.id.tv1);
	telcoNameView.setText(telcoName);
	
	orderIdText.setText(orderId);

		// The more-info link opens the provider site through a VIEW intent with the BROWSABLE
		// category, so a browser handles it.
		moreInfoText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent();
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				browserIntent.setData(Uri.parse("http://www.reload-provider.example/"));
				startActivity(browserIntent);
			}
		});




		// There are three outcomes: "false" (any case) means the request could not be processed;
		// "00" means success; any other value, including a missing extra, is treated as a failed
		// payment.
		if(paymentStatus!=null)
		{

			// statusCode stays 91 here, so the telco block below renders the unsuccessful layout.
			// The PIN area is left as inflated and nothing is saved.
			if(paymentStatus.equalsIgnoreCase("false"))
			{
				showContactServiceDialog();
			}

			else if(paymentStatus.equalsIgnoreCase("00"))
			{
				// Integer.parseInt("00") gives 0. That is the value showResultDialog,
				// showReloadDialog and the telco block test for success.
				statusCode = Integer.parseInt(paymentStatus);
				pinLayout.setVisibility(View.VISIBLE);

				// The order is recorded as successful before any dialog is shown, using the order
				// id, date and amount from the intent.
				orderReporter.saveTransaction(orderId, "Digi", transactionDate, amount, getString(R.string.order_status_success));

				if(firstRun)
				{
					firstRun=false;
					// A reloadStatus of "false" (any case) gives the plain success dialog. Any
					// other value, including "", gives the dialog saying the number will be
					// reloaded automatically. Both offer the screenshot on OK.
					if(reloadStatus.equalsIgnoreCase("false"))
						showResultDialog();
					else
						showReloadDialog();

				}
		
			
			}
			
			else
			{
				// Here statusCode is still 91, so the PIN area is hidden and the result dialog
				// shows the failure message.
				pinLayout.setVisibility(View.GONE);

				showResultDialog();
				// With no network, no unlock request is sent.
				if (AppUtils.isNetworkAvailable(this)) {
					// The unlock task starts only for a non-empty slock, after the result dialog
					// has been queued, and not again when the screen is recreated.
					if(slock!=null && slock.equalsIgnoreCase("")==false && savedInstanceState == null)
					unlockTask = (LoadTask) new LoadTask().execute();
				}
			}
		}
 
			

			
// This styling pass depends on statusCode set in the status branch above, so it has to stay after
// it. Only telco "2" changes the detail section; for other telcos the layout stays as inflated.
if(paymentStatus!=null)
{
	if(telco.equalsIgnoreCase("2"))
	{

		// statusCode is 0 only when the status was "00". Both "false" and any other status take
		// the unsuccessful layout below.
		if(statusCode==0)
			{
			
		   // Success layout: page background, black headings, and the detail section shown with
		   // orange values.
		   scrollView.setBackgroundResource(R.drawable.bgpage);
		   titleText.setTextColor(getResources().getColor(R.color.black));
  		   messageText.setTextColor(getResources().getColor(R.color.black));
		   
 		   detailLayout.setVisibility(View.VISIBLE);
 		   
 		   transactionIdText.setTextColor(getResources().getColor(R.color.orange));
		   reloadText.setTextColor(getResources().getColor(R.color.orange));
		   mobileText.setTextColor(getResources().getColor(R.color.orange));


					   
		   // For example, an amount of "10" is shown as "RM10".
		   transactionIdText.setText(transactionNumbers);
		   reloadText.setText("RM"+amount);
		   mobileText.setText(phoneNumber);
		   telcoText.setText(telcoName);


		// Passing a null typeface with BOLD keeps the default family in bold. The date, set
		// earlier, is bolded too.
		telcoText.setTypeface(null, Typeface.BOLD);
		mobileText.setTypeface(null, Typeface.BOLD);
		reloadText.setTypeface(null, Typeface.BOLD);
		transactionIdText.setTypeface(null, Typeface.BOLD);
		dateText.setTypeface(null, Typeface.BOLD);
			
		}
		   
       else
       {
    	   
    	   // Replaces the message with the unsuccessful text followed by two line separators,
    	   // leaving a blank line below it. The details stay visible with the same values as on
    	   // success.
    	   messageText.setText("Your Payment was unsuccessful." + System.getProperty("line.separator") + System.getProperty("line.separator"));
           transactionIdText.setVisibility(View.VISIBLE);
           reloadText.setVisibility(View.VISIBLE);
           mobileText.setVisibility(View.VISIBLE);
           detailLayout.setVisibility(View.VISIBLE);
           
           detailLayout.setVisibility(View.VISIBLE);
           
           reloadText.setText("RM"+amount);
           mobileText.setText(phoneNumber);
           telcoText.setText(telcoName);
           telcoText.setTextColor(getResources().getColor(R.color.orange));
           transactionIdText.setText(transactionNumbers);
           
           scrollView.setBackgroundResource(R.drawable.bgpage);
           titleText.setTextColor(getResources().getColor(R.color.black));
    		messageText.setTextColor(getResources().getColor(R.color.black));
   		   
    		transactionIdText.setTextColor(getResources().getColor(R.color.orange));
 		   reloadText.setTextColor(getResources().getColor(R.color.orange));
 		   mobileText.setTextColor(getResources().getColor(R.color.orange));
	   
    	   
       }
	
		
		
	}
}

		// On API 23 and above, AppUtils is asked at start-up to check and request the permissions
		// it handles.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			AppUtils.checkAndRequestPermissions(this);
			}

		// FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come forward with the
		// activities above it, this one included, cleared.
		historyLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
				Intent i = new Intent(ThankYouActivity.this,MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}});
	
	}
	
	
	
	
	
	/**
	 * Chooses the success or failure dialog from statusCode. When called from onCreate on the main
	 * thread, runOnUiThread runs the action at once. Neither dialog can be cancelled with back or
	 * an outside touch, so the user must press OK. The method also wires the exit area.
	 */
	public void showResultDialog()
	{

		if (statusCode == 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(ThankYouActivity.this);
					builder1.setMessage("Your payment was successful.")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									// The screenshot area is looked up when OK is pressed, after
									// permissions are checked and requested through AppUtils. The
									// screenshot is then saved with the transaction date passed
									// along, and the user is told it went to the gallery.
									screenshotLayout=(LinearLayout) findViewById(R.id.screnshoot);
									if (!AppUtils.checkAndRequestPermissions(ThankYouActivity.this))
										AppUtils.checkAndRequestPermissions(ThankYouActivity.this);

									AppUtils.saveScreenshot(ThankYouActivity.this,transactionDate,screenshotLayout);

									AppUtils.showMessageDialog(ThankYouActivity.this, "A screenshot of this confirmation page has been saved in your photo gallery for futher reference.");

								}
							});
					android.app.AlertDialog alert = builder1.create();
					alert.show();
				}
			});
		}
		else
		{
			runOnUiThread(new Runnable() {
				public void run() {
					android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(ThankYouActivity.this);
					builder1.setMessage("Your payment was unsuccessful.")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								// The OK button only closes the failure dialog; the screen stays
								// open.
								public void onClick(DialogInterface dialog, int id) {


								}
							});
					android.app.AlertDialog alert = builder1.create();
					alert.show();
				}
			});
		}
		// Exit returns to MainTabActivity, clearing activities above it, and finishes this screen
		// so it is not left in the back stack.
		exitLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
				Intent i = new Intent(ThankYouActivity.this,MainTabActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}});
	}
	
	/**
	 * Shows a dialog that cannot be cancelled, telling the user the request failed and offering to
	 * call customer service now or later. It also wires the exit area the same way as the other
	 * dialog methods.
	 */
	public void showContactServiceDialog()
	{
		
		runOnUiThread(new Runnable() {
			  public void run() {
			    
				  android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(ThankYouActivity.this);
					builder1.setMessage("We are unable to process your request, please contact Customer Service at +603-55501234")
						.setCancelable(false)
						.setNegativeButton("Call Later", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent i = new Intent(ThankYouActivity.this,MainTabActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
								
							}
						});
					// Call Now opens the dialer with the service number filled in but does not
					// place the call. The dialog closes and this screen stays open.
					builder1.setPositiveButton("Call Now", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent i = new Intent(Intent.ACTION_DIAL);
						     i.setData(Uri.parse("tel:03-55501234"));
						     startActivity(i);
						    }
					});
					android.app.AlertDialog alert = builder1.create();
					alert.show(); 
			  }
			});
	
	
	
	// This is the same exit wiring as in showResultDialog, set here because this path calls no
	// other dialog method.
	exitLayout.setOnClickListener(new OnClickListener() {

		public void onClick(View arg0) {
			Intent i = new Intent(ThankYouActivity.this,MainTabActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}});
}
	
	
	
	/**
	 * Works like showResultDialog, except that the success text tells the user their number will
	 * be reloaded automatically. OK on success saves and announces the same screenshot.
	 */
	public void showReloadDialog()
	{
		if (statusCode == 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(ThankYouActivity.this);
					builder1.setMessage("Your payment was successful, Your mobile number will be reloaded automatically, Please Check Your Balance")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									screenshotLayout=(LinearLayout) findViewById(R.id.screnshoot);
									if (!AppUtils.checkAndRequestPermissions(ThankYouActivity.this))
										AppUtils.checkAndRequestPermissions(ThankYouActivity.this);

									AppUtils.saveScreenshot(ThankYouActivity.this,transactionDate,screenshotLayout);

									AppUtils.showMessageDialog(ThankYouActivity.this, "A screenshot of this confirmation page has been saved in your photo gallery for futher reference.");

								}
							});
					android.app.AlertDialog alert = builder1.create();
					alert.show();
				}
			});
		}
		else
		{
			runOnUiThread(new Runnable() {
				public void run() {
					android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(ThankYouActivity.this);
					builder1.setMessage("Your payment was unsuccessful.")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {


								}
							});
					android.app.AlertDialog alert = builder1.create();
					alert.show();
				}
			});
		}
		exitLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
				Intent i = new Intent(ThankYouActivity.this,MainTabActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}});
	}
	
	

	
	/**
	 * The unlock's progress dialog goes with the screen; the unlock itself runs on.
	 */
	@Override
	protected void onDestroy() {
		// unlockTask is non-null only when onCreate started the unlock, so screens without one
		// skip the dismiss.
		if (unlockTask != null)
			unlockTask.progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * The empty body does not call super, so the back key does nothing. The user leaves only
	 * through the exit area, the history area or the dialog buttons.
	 */
	@Override
	public void onBackPressed() {
					}
	
	
	/**
	 * Shows a progress dialog on the UI thread, then sends the slock value through
	 * UnlockStockClient on a background thread and stores the reply in remoteResult. When the call
	 * returns, the dialog is dismissed on the UI thread. The dialog is kept in a field so that
	 * onDestroy can dismiss it.
	 */
	private class LoadTask extends AsyncTask<String, Void, Void> {
		ProgressDialog progressDialog;
		
        @Override
        protected void onPreExecute() {
         // The dialog has an empty title and an indeterminate spinner, and it stays up until the
         // unlock call returns or the screen is destroyed.
         progressDialog= ProgressDialog.show(ThankYouActivity.this, "", 
                    "Loading...", true);
        }

        @Override
		protected Void doInBackground(String... params) {
			// A new client is created for each run, and its blocking call is kept off the main
			// thread by running here.
			UnlockStockClient unlock= new UnlockStockClient();
             remoteResult=unlock.unlockStock(slock);
			return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        	// This runs on the UI thread only after doInBackground has returned, so remoteResult
        	// already holds the reply.
        	progressDialog.dismiss();
        	
            if(remoteResult!=null){}
            	

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
