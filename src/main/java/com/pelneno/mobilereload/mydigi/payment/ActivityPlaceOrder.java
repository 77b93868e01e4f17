/*
 * Shows the order summary, lets the user apply a voucher code and then starts payment. On creation
 * it reads the total amount, customer email, operator code and payment name from
 * MaintenanceActivity's static state. A missing or zero total, a missing operator code or a
 * missing payment name opens the redirect dialog. ApplyCouponTask sends the code and the total to
 * VoucherDeductClient off the main thread, and showCouponResult turns its comma-separated reply
 * into a new payAmount. Place Order goes to ThankYouActivity when a voucher has brought the amount
 * to "0.00"; otherwise proceedToPayment writes payAmount back as the total and opens
 * ActivityUpayMobilePaymentWeb.
 */
package com.pelneno.mobilereload.mydigi.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.MainTabActivity;
import com.pelneno.mobilereload.mydigi.MaintenanceActivity;
import com.pelneno.mobilereload.mydigi.ThankYouActivity;
import com.pelneno.mobilereload.mydigi.service.VoucherDeductClient;
import com.pelneno.util.AppUtils;

import java.text.DecimalFormat;

public class ActivityPlaceOrder extends MaintenanceActivity {
	RelativeLayout placeOrderButton,step2Layout,step3Layout;
	TextView shipEditText,billEditText,payEditText;
	TextView shipText,billText,paymentText,emailText;
	TextView totalText;
	TextView verifyButton;
	EditText couponEdit;
	LinearLayout couponForm;
	/**
	 * Set from the text field on every Verify press and not cleared by resetCoupon; Place Order
	 * treats any non-empty value as a voucher attempt.
	 */
	String couponCode = "";
	String orderType = "1";
	String shipInfo="";
	String billInfo="";
	String paymentInfo="";
	String deliveryInfo="";
	RelativeLayout shipLayout,shipWordLayout,billLayout,billWordLayout;
	View line2,line4,line5,line6;
	private ImageView removeCouponButton;

    /**
     * baseAmount keeps the total as it was on entry. payAmount starts empty and becomes baseAmount
     * through resetCoupon, a rejected voucher or a Place Order without a code, or becomes the
     * first field of a successful voucher reply.
     */
    private String baseAmount = "";
    private String payAmount = "";
    /**
     * Created in several places; the zero-amount branch of Place Order relies on ApplyCouponTask
     * having created it first.
     */
    DecimalFormat priceFormat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		placeOrderButton = (RelativeLayout)findViewById(R.id.btn03_place);
		step2Layout = (RelativeLayout)findViewById(R.id.layoutstep2);
		step3Layout = (RelativeLayout)findViewById(R.id.layoutstep3);
		shipEditText = (TextView)findViewById(R.id.tv03_shipedit);
		billEditText = (TextView)findViewById(R.id.tv03_billedit);
		payEditText = (TextView)findViewById(R.id.tv03_payedit);
		shipText = (TextView)findViewById(R.id.tv03_ship);
		billText = (TextView)findViewById(R.id.tv03_bill);
		paymentText = (TextView)findViewById(R.id.tv03_payment);
		emailText = (TextView)findViewById(R.id.tv03_Email);
		totalText = (TextView)findViewById(R.id.tv03_total);
		
		couponEdit = (EditText) findViewById(R.id.et_coupon_code);
		couponForm = (LinearLayout) findViewById(R.id.ll_coupon_form);
		verifyButton = (TextView) findViewById(R.id.tv_verify);
		removeCouponButton = (ImageView) findViewById(R.id.iv_remove_coupon);

        // The total amount is the one set by ActivityShowFee; for example, "10.5" is shown as
        // "RM10.50".
        baseAmount = MaintenanceActivity.getTotalAmount();

		if(MaintenanceActivity.getTotalAmount()!= null){
			String price = MaintenanceActivity.getTotalAmount();
			if(price!=null){
				// An empty total, or one that parses to zero such as "0.00", opens the redirect
				// dialog instead of showing an amount.
				if(price.equalsIgnoreCase("")){
					showErrorDialog();
				}else if(Double.parseDouble(price) == 0){
					showErrorDialog();
				}else{
					DecimalFormat df = new DecimalFormat("0.00");
					totalText.setText("RM"+df.format(Double.parseDouble(MaintenanceActivity.getTotalAmount())));
				}
			}else{
				showErrorDialog();
			}
		}else {
			showErrorDialog();
		}

		shipLayout = (RelativeLayout)findViewById(R.id.layoutShip);
		shipWordLayout = (RelativeLayout)findViewById(R.id.layoutShipWord);
		billLayout = (RelativeLayout)findViewById(R.id.layoutBill);
		billWordLayout = (RelativeLayout)findViewById(R.id.layoutBillWord);
		line2 = findViewById(R.id.line2);
		line4 = findViewById(R.id.line4);
		line5 = findViewById(R.id.line5);
		line6 = findViewById(R.id.line6);

		emailText.setText(MaintenanceActivity.getCustomerEmail());
		// Operator code "3" shows the shipping and billing rows, their divider lines and step 3.
		// Any other code, such as the "2" set by ActivityShowFee, hides them and shows step 2.
		if(MaintenanceActivity.getOperatorCode() != null){
			String operatorCode = MaintenanceActivity.getOperatorCode();
			if(operatorCode.equalsIgnoreCase("3")){
				shipLayout.setVisibility(View.VISIBLE);
				shipWordLayout.setVisibility(View.VISIBLE);
				billLayout.setVisibility(View.VISIBLE);
				billWordLayout.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				line4.setVisibility(View.VISIBLE);
				line5.setVisibility(View.VISIBLE);
				line6.setVisibility(View.VISIBLE);
				step3Layout.setVisibility(View.VISIBLE);
				step2Layout.setVisibility(View.GONE);

			}else{
				shipLayout.setVisibility(View.GONE);
				shipWordLayout.setVisibility(View.GONE);
				billLayout.setVisibility(View.GONE);
				billWordLayout.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				line4.setVisibility(View.GONE);
				line5.setVisibility(View.GONE);
				line6.setVisibility(View.GONE);
				step2Layout.setVisibility(View.VISIBLE);
				step3Layout.setVisibility(View.GONE);


			}
		}
		else{
			showErrorDialog();
		}
		payEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityPlaceOrder.this,ActivityPayment.class);
				// Returns to choosing a payment method; if ActivityPayment is still lower in the
				// task, CLEAR_TOP finishes this screen and any others above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		if(MaintenanceActivity.getPaymentName()!= null) {
			paymentText.setText(MaintenanceActivity.getPaymentName());
		}else {
			showErrorDialog();
		}

		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is trimmed first, so a code made only of spaces counts as empty and
				// never reaches the server.
				couponCode = couponEdit.getText().toString().trim();

				if (couponCode.equalsIgnoreCase("")) {
					// No coupon code entered
					new AlertDialog.Builder(ActivityPlaceOrder.this)
							.setCancelable(true)
							.setMessage(getResources().getString(R.string.coupon_code_empty))
							.setPositiveButton(getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											couponEdit.requestFocus();

										}
									}).show();
				} else {
				    // A new task is created on each press, because an AsyncTask instance can run
				    // only once.
				    new ApplyCouponTask().execute();
				}
			}
		});

		removeCouponButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetCoupon();
			}
		});

		placeOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases. A voucher that brought the amount to exactly "0.00" skips payment
				// and goes straight to ThankYouActivity. No code at all charges baseAmount with
				// two decimals, so "10.5" is stored as "10.50". Any other code charges whatever
				// payAmount currently holds.
				if(!couponCode.equalsIgnoreCase("") && payAmount.equalsIgnoreCase("0.00")){
					Intent intent = new Intent(getApplicationContext(),ThankYouActivity.class);
					// This extra carries baseAmount, the amount before the voucher, not the zero
					// amount actually charged.
					intent.putExtra("YourKeyName",priceFormat.format(Double.parseDouble(baseAmount)));
					intent.putExtra("product", "");
					intent.putExtra("PhoneNumber", MaintenanceActivity.getPhoneNumber());
					intent.putExtra("transactionNumbers", "");
					intent.putExtra("datetrans", "");
					intent.putExtra("orderID", "");
					intent.putExtra("Slock", "");
					intent.putExtra("service", "");
					intent.putExtra("PaymentStatus", "1001");
					intent.putExtra("Telco", "1001");
					intent.putExtra("PriceAddService", "");
					intent.putExtra("TelcoName", MaintenanceActivity.getTelcoName());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXIT", true);
					startActivity(intent);
				}else if (couponCode.equalsIgnoreCase("")) {
					priceFormat = new DecimalFormat("0.00");

					payAmount = baseAmount;

					MaintenanceActivity.setTotalAmount(priceFormat.format(Double.parseDouble(payAmount)));
					proceedToPayment();
				} else {
					proceedToPayment();
				}
			}
		});
	}

	/**
	 * Runs the voucher check: onPreExecute shows a progress dialog that cannot be cancelled,
	 * doInBackground calls VoucherDeductClient, and onPostExecute passes the reply to
	 * onCouponResult on the main thread.
	 */
	class ApplyCouponTask extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		String message = "";

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ActivityPlaceOrder.this, "",
					"Loading...", true, false);
		}

		@Override
		protected String doInBackground(String... params) {

			// Any exception leaves resp as "", which onCouponResult treats as an error.
			String resp = "";
			try {
				priceFormat = new DecimalFormat("0.00");
				String email = MaintenanceActivity.getCustomerEmail();
				String mobileNo = MaintenanceActivity.getPhoneNumber();
				// The local shadows the field of the same name and holds the trimmed code from the
				// last Verify press.
				String couponCode = ActivityPlaceOrder.this.couponCode;
				// Sends the current total amount with two decimals, so "10.5" is sent as "10.50".
				String payAmount = priceFormat.format(Double.parseDouble(MaintenanceActivity.getTotalAmount()));
				String orderID = MaintenanceActivity.getOrderId();

				VoucherDeductClient getService = new VoucherDeductClient();
				resp = getService.deductVoucherAmount(email,mobileNo,couponCode,payAmount,orderID);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			onCouponResult(result);
		}

		/**
		 * An empty reply, from an exception or from the client, shows the shared error dialog;
		 * anything else is logged and handled by showCouponResult.
		 */
		protected void onCouponResult(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result.equals("")) {
				AppUtils.showErrorDialog(ActivityPlaceOrder.this);
			} else {
				Log.e("Response alert",result);
				showCouponResult(result);
			}
		}
	}

	/**
	 * The exact text "Voucher doesn't exist", in any case, keeps baseAmount and puts focus back on
	 * the field. Any other reply is split on commas: one field, such as a message with no comma,
	 * is shown and the coupon is reset; two or more fields mean success, with field 0 as the new
	 * amount and field 1 as the service code. For example, "0.00,ABC" shows "RM0.00" and lets
	 * Place Order skip payment.
	 */
	private void showCouponResult(String result) {
		try {
				if (result.equalsIgnoreCase("Voucher doesn't exist")) {
					payAmount = baseAmount;
					new AlertDialog.Builder(ActivityPlaceOrder.this)
							.setCancelable(true)
							.setMessage(result)
							.setPositiveButton(getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											couponEdit.requestFocus();

										}
									}).show();
				} else {
					Log.e("getOrder", result);
					String[] parts = result.split(",");

					// split drops trailing empty strings, so a reply made only of commas, such as
					// ",", gives zero parts.
					if (parts.length == 0){
						resetCoupon();

						new AlertDialog.Builder(ActivityPlaceOrder.this)
								.setMessage("Please enter correct coupon code.")
								.setCancelable(false)
								.setPositiveButton(
										getResources().getString(R.string.ok),null).create().show();
					} else if(parts.length == 1){
						payAmount = baseAmount;
						resetCoupon();

						new AlertDialog.Builder(ActivityPlaceOrder.this).setMessage(result)
								.setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.ok), null).create().show();

					} else{
						// The amount is shown exactly as received, without reformatting to two
						// decimals.
						totalText.setText("RM"+parts[0]);
						ActivityPlaceOrder.this.payAmount = parts[0];
						MaintenanceActivity.setServiceCode(parts[1]);
						MaintenanceActivity.setTransactionId(baseAmount);
						Toast.makeText(ActivityPlaceOrder.this, "Voucher Code Applied", Toast.LENGTH_SHORT).show();

						removeCouponButton.setVisibility(View.VISIBLE);
						verifyButton.setVisibility(View.GONE);
						// store the entered coupon code
						MaintenanceActivity.setCouponCode(couponCode);
					}
				}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the screen back in its no-voucher state: the total returns to baseAmount with two
	 * decimals, Verify shows in place of the remove icon, payAmount is reset and the field is
	 * emptied.
	 */
	private void resetCoupon(){
		priceFormat = new DecimalFormat("0.00");

		totalText.setText("RM" + priceFormat.format(Double.parseDouble(baseAmount)));

		removeCouponButton.setVisibility(View.GONE);
		verifyButton.setVisibility(View.VISIBLE);
		payAmount = baseAmount;
		couponEdit.setText("");
	}

	/**
	 * Without a network, the error dialog shows and the user stays here. Otherwise payAmount
	 * becomes the total amount for the web payment screen, and this screen finishes so Back does
	 * not return to it.
	 */
	private void proceedToPayment() {
		AppUtils.checkAndRequestPermissions(ActivityPlaceOrder.this);

		if(!AppUtils.isNetworkAvailable(ActivityPlaceOrder.this)){
			AppUtils.showErrorDialog(ActivityPlaceOrder.this);
		}else{
			MaintenanceActivity.setTotalAmount(payAmount);
			Intent intent = new Intent(ActivityPlaceOrder.this,ActivityUpayMobilePaymentWeb.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Same redirect dialog as the other payment screens: it cannot be cancelled, and OK returns to
	 * MainTabActivity and finishes this screen. Several failed checks in onCreate can each show
	 * one.
	 */
	protected void showErrorDialog(){
		new AlertDialog.Builder(this)
	    .setCancelable(false)
	    .setMessage(R.string.error_msg_redirect)
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	Intent intent = new Intent(ActivityPlaceOrder.this,MainTabActivity.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }).show();
		
	}
}
