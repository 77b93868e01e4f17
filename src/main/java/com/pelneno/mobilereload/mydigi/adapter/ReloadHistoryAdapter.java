/*
 * Binds each Transaction to a reload_history_item row showing order id, telco name, "RM" amount,
 * date and status. The status text is green- or red-colored for "Success" and "Failed". The
 * check-status and delete buttons are tagged with the order id. A fresh row is inflated on every
 * call instead of reusing the recycled view.
 */
package com.pelneno.mobilereload.mydigi.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.model.Transaction;

import java.util.List;

/**
 * Each row shows one Transaction from the list passed in.
 */
public class ReloadHistoryAdapter extends ArrayAdapter<Transaction> {
	Context context;
	List<Transaction> items;

	public ReloadHistoryAdapter(Context context, int resource, List<Transaction> items) {
		super(context, resource, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view passed in is ignored, so each call pays for a full inflate. With a
		// null root, the layout's root layout_* attributes are not resolved against the parent.
		View itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.reload_history_item, null, true);
		TextView orderIdView = (TextView) itemView.findViewById(R.id.tv_order_id);
		TextView telcoNameView = (TextView) itemView.findViewById(R.id.tv_telco_name);
		TextView amountView = (TextView) itemView.findViewById(R.id.tv_amount);
		TextView dateView = (TextView) itemView.findViewById(R.id.tv_date_transaction);
		TextView statusView = (TextView) itemView.findViewById(R.id.tv_status);
		RelativeLayout checkStatusButton = (RelativeLayout) itemView.findViewById(R.id.btn_check_status);
		RelativeLayout deleteHistoryButton = (RelativeLayout) itemView.findViewById(R.id.btn_delete_history);
		orderIdView.setText(items.get(position).getOrderId());
		telcoNameView.setText(items.get(position).getTelcoName());
		// The amount is not formatted: "10" shows as "RM10" and a null amount as "RMnull".
		amountView.setText("RM" + items.get(position).getAmount());
		dateView.setText(items.get(position).getDateTransaction());
		statusView.setText(items.get(position).getStatus());
		// No click listener is set here; the order id tag is what lets a listener on either button
		// tell which transaction was tapped.
		checkStatusButton.setTag(items.get(position).getOrderId());
		deleteHistoryButton.setTag(items.get(position).getOrderId());
		// A null status throws here. Statuses other than "Success" or "Failed" keep the layout's
		// default color, which cannot be stale because every row is newly inflated.
		if (items.get(position).getStatus().equalsIgnoreCase("Success")) {
			statusView.setTextColor(ContextCompat.getColor(context, R.color.color_history_successful));
		} else if (items.get(position).getStatus().equalsIgnoreCase("Failed")) {
			statusView.setTextColor(ContextCompat.getColor(context, R.color.color_history_unsuccessful));
		}
		return itemView;
	}
}
