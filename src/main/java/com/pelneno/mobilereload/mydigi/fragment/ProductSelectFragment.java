/*
 * Shows four fixed reload amounts for DIGI and, on a tap, opens EnterPhoneNumber with that
 * amount's product codes. onCreateView hard-codes the product type, telco id, name and sub flag.
 * It passes an image URL and the product name to MaintenanceActivity's static setters, styles the
 * page for the product type and attaches one click listener per amount button. The listeners send
 * the same extras and differ only in the two DigiApplication product codes. The host context must
 * implement OnFragmentInteractionListener, which onAttach enforces.
 */
package com.pelneno.mobilereload.mydigi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.DigiApplication;
import com.pelneno.mobilereload.mydigi.EnterPhoneNumber;
import com.pelneno.mobilereload.mydigi.MaintenanceActivity;

public class ProductSelectFragment extends Fragment {
    /**
     * Read from the fragment arguments in onCreate; these stay null when no arguments were
     * supplied.
     */
    private String param1;
    private String param2;

    private OnFragmentInteractionListener listener;

    private ImageView telcoIcon;
    private ImageView lineImage;
    private TextView titleText;
    private LinearLayout rootLayout;
    private ImageView button10;
    private ImageView button30;
    private ImageView button50;
    private ImageView button100;
    private ImageView buttonOther;

    /**
     * Set in onCreateView and read by the click listeners when a button is tapped, not when the
     * listeners are created.
     */
    private String productType, telcoId, telcoName, telcoSub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mr_alltelcofirstpage, container, false);

        telcoIcon = (ImageView) view.findViewById(R.id.imageViewd);
        lineImage = (ImageView) view.findViewById(R.id.imageViewc);
        titleText = (TextView) view.findViewById(R.id.TextView01);
        rootLayout = (LinearLayout) view.findViewById(R.id.LinearView01);

        button10 = (ImageView) view.findViewById(R.id.imageView2);
        button30 = (ImageView) view.findViewById(R.id.imageView6);
        button50 = (ImageView) view.findViewById(R.id.imageView3);
        button100 = (ImageView) view.findViewById(R.id.imageView02);
        buttonOther = (ImageView) view.findViewById(R.id.imageView06);
        // The four amount buttons are made visible before any styling; the product branch below
        // sets them visible again and hides buttonOther.
        button10.setVisibility(View.VISIBLE);
        button30.setVisibility(View.VISIBLE);
        button50.setVisibility(View.VISIBLE);
        button100.setVisibility(View.VISIBLE);

        // productType is fixed to "2" here, so the DIGI branch below and the check in each click
        // listener always pass.
        productType = "2";
        telcoId = "2";
        telcoName = "DIGI";
        telcoSub = "true";
        MaintenanceActivity.setProductImageUrl("http://203.0.113.10/mobile_app/mobile_reload/mr_dg.png");
        MaintenanceActivity.setProductName("DIGI");

        if (productType.equalsIgnoreCase("2")) { // Digi
            telcoIcon.setImageResource(R.drawable.icon57);
            lineImage.setImageResource(R.drawable.line_yellow);
            rootLayout.setBackgroundResource(R.drawable.bgpage);
            titleText.setTextColor(getResources().getColor(R.color.black));
            button10.setImageResource(R.drawable.digi10);
            button30.setImageResource(R.drawable.digi30);
            button50.setImageResource(R.drawable.digi50);
            button100.setImageResource(R.drawable.digi100);

            button10.setVisibility(View.VISIBLE);
            button30.setVisibility(View.VISIBLE);
            button50.setVisibility(View.VISIBLE);
            button100.setVisibility(View.VISIBLE);
            buttonOther.setVisibility(View.GONE);
        }

        // The same view as found earlier is looked up again, so the field still points at that
        // view.
        button10 = (ImageView) view.findViewById(R.id.imageView2);
        button10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (productType.equalsIgnoreCase("2")) {
                    // Extra keys are case-sensitive strings, so names such as "ProducttelcO" and
                    // "TelcoSuB" must be kept exactly as written for the reader to find them.
                    Intent intent = new Intent(getContext(), EnterPhoneNumber.class);
                    intent.putExtra("YourKeyName", DigiApplication.productCode03);
                    intent.putExtra("product", DigiApplication.productCode04);
                    intent.putExtra("ProducttelcO", productType);
                    intent.putExtra("TelcoID", telcoId);
                    intent.putExtra("TelcoName", telcoName);
                    intent.putExtra("TelcoSuB", telcoSub);
                    // With CLEAR_TOP, if an EnterPhoneNumber instance is already in the task, the
                    // activities above it are finished and that instance is reused instead of
                    // stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                }
            }
        });

        button30 = (ImageView) view.findViewById(R.id.imageView6);
        button30.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (productType.equalsIgnoreCase("2")) { // digi
                    Intent intent = new Intent(getContext(), EnterPhoneNumber.class);
                    // Same extras as the first button; only the product code pair changes, here
                    // productCode05 and productCode06.
                    intent.putExtra("YourKeyName", DigiApplication.productCode05);
                    intent.putExtra("product", DigiApplication.productCode06);
                    intent.putExtra("ProducttelcO", productType);
                    intent.putExtra("TelcoID", telcoId);
                    intent.putExtra("TelcoName", telcoName);
                    intent.putExtra("TelcoSuB", telcoSub);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                }
            }
        });

        button50 = (ImageView) view.findViewById(R.id.imageView3);
        button50.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (productType.equalsIgnoreCase("2")) { // digi
                    Intent intent = new Intent(getContext(), EnterPhoneNumber.class);
                    // This button sends productCode07 and productCode08.
                    intent.putExtra("YourKeyName", DigiApplication.productCode07);
                    intent.putExtra("product", DigiApplication.productCode08);
                    intent.putExtra("ProducttelcO", productType);
                    intent.putExtra("TelcoID", telcoId);
                    intent.putExtra("TelcoName", telcoName);
                    intent.putExtra("TelcoSuB", telcoSub);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                }
            }
        });

        button100 = (ImageView) view.findViewById(R.id.imageView02);
        button100.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (productType.equalsIgnoreCase("2")) {
                    Intent intent = new Intent(getContext(), EnterPhoneNumber.class);
                    // This button sends productCode09 and productCode10.
                    intent.putExtra("YourKeyName", DigiApplication.productCode09);
                    intent.putExtra("product", DigiApplication.productCode10);
                    intent.putExtra("ProducttelcO", productType);
                    intent.putExtra("TelcoID", telcoId);
                    intent.putExtra("TelcoName", telcoName);
                    intent.putExtra("TelcoSuB", telcoSub);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                }
            }
        });

        buttonOther = (ImageView) view.findViewById(R.id.imageView06);
        buttonOther.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails immediately with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference on detach keeps the fragment from holding on to a context it
        // no longer belongs to.
        listener = null;
    }

    /**
     * The interface declares no methods; a host only has to declare that it implements it to pass
     * the onAttach check.
     */
    public interface OnFragmentInteractionListener { }
}
