/*
 * Shows the single product of the current order and lets the user go on to payment. Everything it
 * shows comes from static values held by MaintenanceActivity: the order id, product name, product
 * image URL and top-up amount. onCreate empties the shared agencies list, wraps those values in
 * one TelcoProduct, adds it back and binds the list to the ListView through AgencyAdapter. If any
 * of the four values is null, showErrorDialog sends the user back to MainTabActivity instead. The
 * continue button sets the shared operator code to "2" and opens ActivityPayment.
 */
package com.pelneno.mobilereload.mydigi.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.MainTabActivity;
import com.pelneno.mobilereload.mydigi.MaintenanceActivity;
import com.pelneno.mobilereload.mydigi.AgencyAdapter;
import com.pelneno.mobilereload.mydigi.model.TelcoProduct;
import com.pelneno.util.AppUtils;

public class ActivityChoice extends MaintenanceActivity {
    Button btnContinue;
    RelativeLayout continueLayout;
    TextView orderIdText;
    AgencyAdapter adapter;
    ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myreload_choice);

        btnContinue = (Button) findViewById(R.id.btn01_continue1);
        continueLayout = (RelativeLayout) findViewById(R.id.btn01_continue2);
        orderIdText = (TextView) findViewById(R.id.tv01_order);
        listView = (ListView)findViewById(R.id.listView1);

        // Continue to payment type selection
        continueLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	 // Operator code "2" later makes ActivityPlaceOrder hide its shipping and billing
            	 // sections and show step 2 instead of step 3.
            	 MaintenanceActivity.setOperatorCode("2");
                Intent intent = new Intent(ActivityChoice.this,ActivityPayment.class);
                // If ActivityPayment is already in the task, CLEAR_TOP finishes every activity
                // above it rather than adding another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Order id, product name, product image url and top-up amount must all be non-null. Each failed
        // check leads to the same redirect dialog.
        if( MaintenanceActivity.getOrderId()!= null){
            if( MaintenanceActivity.getProductName() != null){

                orderIdText.setText("Order ID : "+MaintenanceActivity.getOrderId());

                // The agencies list is shared static state, so it is emptied first; otherwise a
                // repeated visit would add a second row for the same order.
                if(MaintenanceActivity.getAgencies().size() > 0){
                    MaintenanceActivity.getAgencies().clear();
                }

                if(MaintenanceActivity.getProductImageUrl()!= null){

                    if(MaintenanceActivity.getTopupAmount()!= null){
                        TelcoProduct telcoProduct = new TelcoProduct();
                        // The TelcoProduct fields carry display data here: value holds the product
                        // name, label the image URL and caption the top-up amount.
                        telcoProduct.setValue(MaintenanceActivity.getProductName());
                        telcoProduct.setLabel(MaintenanceActivity.getProductImageUrl());
                        telcoProduct.setCaption(MaintenanceActivity.getTopupAmount());

                        MaintenanceActivity.getAgencies().add(telcoProduct);
                        adapter = new AgencyAdapter(ActivityChoice.this, R.layout.payment2_mr,MaintenanceActivity.getAgencies());
                        listView.setAdapter(adapter);
                        AppUtils.setListViewHeightToContent(listView);
                    }else {
                        showErrorDialog();
                    }
                }else {
                    showErrorDialog();
                }
            }else {
                showErrorDialog();
            }
        }else {
            showErrorDialog();
        }

    }
    /**
     * The dialog cannot be cancelled, so OK is the only way out: it opens MainTabActivity with
     * CLEAR_TOP and finishes this screen, and a back press cannot return here with missing order
     * data.
     */
    protected void showErrorDialog(){
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.error_msg_redirect)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(ActivityChoice.this,MainTabActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }).show();

    }
}
