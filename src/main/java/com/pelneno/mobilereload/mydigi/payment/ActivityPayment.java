/*
 * Lets the user pick a payment method for the current order and then opens ActivityShowFee.
 * loadPaymentOptions parses a fixed JSON array into one RadioButton per entry, with the entry's
 * name as text and its id, as a string, as tag. Each selection copies the name, the tag and the
 * channel "2" into MaintenanceActivity's static state, and maps tags "1", "2" and "3" to the FPX,
 * credit and debit methods. Continue moves on only after a selection has set paymentType.
 */
package com.pelneno.mobilereload.mydigi.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.MaintenanceActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles Payment option for Topup
 */
public class ActivityPayment extends MaintenanceActivity {
    /**
     * Stored as the shared payment channel on every selection, whichever option is picked.
     */
    private final String paymentChannel = "2";
    String paymentType= null;
    RelativeLayout continueButton;
    String paymentName;
    RadioGroup paymentGroup;
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        orderId = MaintenanceActivity.getOrderId();
        continueButton = (RelativeLayout)findViewById(R.id.btn_continue);
        paymentGroup = (RadioGroup) findViewById(R.id.radioPay);

        paymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioId = group.getCheckedRadioButtonId();
                RadioButton radio = (RadioButton) findViewById(radioId);
                // The tag holds the JSON id as a string; for example, the Credit Card row carries
                // "2", which selects TYPE_CREDIT below.
                paymentType = (String) radio.getTag();
                paymentName = (String) radio.getText();
                MaintenanceActivity.setPaymentName(paymentName);
                MaintenanceActivity.setPaymentTypeId(paymentType);
                MaintenanceActivity.setPaymentChannel(paymentChannel);
                // A tag outside "1" to "3" leaves whatever payment method was stored before
                // unchanged.
                if(paymentType.equalsIgnoreCase("1")){
                    MaintenanceActivity.setPaymentMethod(MaintenanceActivity.PAYMENT_FPX);
                }else if(paymentType.equalsIgnoreCase("2")){
                    MaintenanceActivity.setPaymentMethod(MaintenanceActivity.TYPE_CREDIT);
                }else if(paymentType.equalsIgnoreCase("3")){
                    MaintenanceActivity.setPaymentMethod(MaintenanceActivity.TYPE_DEBIT);
                }


            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // paymentType stays null until the first selection, so a toast asks the user to
                // choose instead of moving on.
                if(paymentType != null) {
                    Intent intent = new Intent(ActivityPayment.this,ActivityShowFee.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Choose Payment Type", Toast.LENGTH_LONG).show();
                }
            }
        });
        loadPaymentOptions();
    }

    public void loadPaymentOptions(){
        String payResponse = "[{\"id\":1,\"name\":\"FPX\"},{\"id\":2,\"name\":\"Credit Card\"},{\"id\":3,\"name\":\"Debit Card\"}]";
        if(payResponse != null){
            try{
                JSONArray jarrResponse = new JSONArray(payResponse);
                // The array order sets the button order in the group, and getString turns each
                // numeric id into a string tag, so id 1 becomes the tag "1" that onCheckedChanged
                // compares.
                for (int h=0; h < jarrResponse.length(); h++) {
                    JSONObject rowObject = (JSONObject) jarrResponse.get(h);
                    RadioGroup.LayoutParams rprms;
                    rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    RadioButton radioButton = new RadioButton(this);
                    // The margins are in pixels, which is what RadioGroup.LayoutParams.setMargins
                    // takes.
                    rprms.setMargins(10,10,10,10);
                    radioButton.setLayoutParams(rprms);
                    radioButton.setText(rowObject.getString("name"));
                    radioButton.setTag(rowObject.getString("id"));
                    paymentGroup.addView(radioButton);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
