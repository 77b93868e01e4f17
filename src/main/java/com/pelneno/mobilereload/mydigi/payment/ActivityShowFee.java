/*
 * Fetches the service fee for the current order and asks the user to confirm it. onCreate wires up
 * the buttons and runs LoadFeeTask if a network is available; without a network the redirect
 * dialog opens. LoadFeeTask sends the order id and payment type id to ServiceFeeClient and parses
 * the comma-separated reply. When the total is at least the top-up amount, it stores the total as
 * the shared total and shows the fee and the total. Proceed sets operator code "2" and opens
 * ActivityPlaceOrder; Cancel sets the same code and returns to ActivityPayment.
 */
package com.pelneno.mobilereload.mydigi.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.MainTabActivity;
import com.pelneno.mobilereload.mydigi.MaintenanceActivity;
import com.pelneno.mobilereload.mydigi.service.ServiceFeeClient;
import com.pelneno.util.AppUtils;

public class ActivityShowFee extends MaintenanceActivity {
	RelativeLayout proceedButton,cancelButton;
	TextView feeText,totalText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_showfee);
		proceedButton = (RelativeLayout)findViewById(R.id.btn04_proceed);
		cancelButton = (RelativeLayout)findViewById(R.id.btn04_cancel);
		feeText = (TextView)findViewById(R.id.tv01_text1);
		totalText = (TextView)findViewById(R.id.tv01_text2);
		proceedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// set operator code
                MaintenanceActivity.setOperatorCode("2");
                // ActivityPlaceOrder reads the total that showFee stored, so it depends on a
                // successful fee load on this screen.
                Intent intent = new Intent(ActivityShowFee.this,ActivityPlaceOrder.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MaintenanceActivity.setOperatorCode("2");
				Intent intent = new Intent(ActivityShowFee.this,ActivityPayment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		if(AppUtils.isNetworkAvailable(this)){
				new LoadFeeTask().execute();
		}else{
			showErrorDialog();
		}
	}

	protected void showErrorDialog(){
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(R.string.error_msg_redirect)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(ActivityShowFee.this,MainTabActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}).show();

	}


	private class LoadFeeTask extends AsyncTask<String, Void, Void> {
		ProgressDialog progressDialog;
		/**
		 * Written on the background thread and read in showFee after onPostExecute; AsyncTask
		 * orders these calls so the value written is the one read.
		 */
		private String feeResponse = "";
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ActivityShowFee.this, "", "Loading ...");
		}

		@Override
		protected Void doInBackground(String... params) {

			String orderId = MaintenanceActivity.getOrderId();
			String paymentTypeId = MaintenanceActivity.getPaymentTypeId();
			// The literal "2" is sent as the payment type. The option picked in ActivityPayment is
			// sent as paymentTypeId.
			String paymentType = "2";

				ServiceFeeClient feeClient = new ServiceFeeClient();
				feeResponse  = feeClient.getServiceFee(orderId,paymentTypeId,paymentType);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showFee(result);
		}
		/**
		 * The progress dialog is dismissed before any result dialog, so the two do not stack.
		 */
		protected void showFee(Void res){
			feeText = (TextView)findViewById(R.id.tv01_text1);
			totalText = (TextView)findViewById(R.id.tv01_text2);
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// A null reply, an empty one or the text "false" in any case all count as failure.
			if(feeResponse == null || feeResponse.equalsIgnoreCase("") || feeResponse.equalsIgnoreCase("false")){
				showErrorDialog();
			}else{
				try {
					// Expects at least five comma-separated fields: top-up, fee, total, payment
					// type and operator name. For example, "10.00,0.50,10.50,2,X" shows fee 0.50
					// and total 10.50 and stores "10.5". Fewer fields or a non-numeric amount
					// throw and are caught below, which opens the redirect dialog.
					String[] parts = feeResponse.split(",");
					Double topupAmount = Double.parseDouble(parts[0]);
					Double feeAmount = Double.parseDouble(parts[1]);
					Double totalAmount = Double.parseDouble(parts[2]);
					String paymentType = parts[3];
					String operatorName = parts[4];



					// A total smaller than the stored top-up amount opens the redirect
					// dialog, and the total is neither stored nor shown.
					if(!(totalAmount >= Double.parseDouble(MaintenanceActivity.getTopupAmount()))){
						showErrorDialog();
						return;
					}
					MaintenanceActivity.setTotalAmount(Double.toString(totalAmount));
					String fee = getResources().getString(R.string.chargeded_text);
					String feesufix = getResources().getString(R.string.feecharge_text);
					String total = getResources().getString(R.string.totalcharged_text);
					String totalcharge = getResources().getString(R.string.gst_text);
					// Both amounts are shown with two decimals, between the prefix and suffix
					// strings from resources.
					feeText.setText(fee + String.format("%.2f", feeAmount) + feesufix);
					totalText.setText(total + String.format("%.2f", totalAmount) + totalcharge);

				}catch (Exception ex){
					ex.printStackTrace();
					showErrorDialog();
				}
			}
		}
	}

}
