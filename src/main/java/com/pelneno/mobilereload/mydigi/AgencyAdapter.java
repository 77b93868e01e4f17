/*
 * Turns a list of TelcoProduct into rows of the payment2_mr layout. Each row shows the caption as
 * a two-decimal "RM" amount and the value as a name, and loads the label as an image URI through
 * Universal Image Loader. Rows are recycled by keeping a ViewHolder in each view's tag. The
 * adapter only works when the Context it is given is a MaintenanceActivity, because that
 * activity's inflater is used.
 */
package com.pelneno.mobilereload.mydigi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.model.TelcoProduct;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AgencyAdapter extends ArrayAdapter<TelcoProduct> {
	ImageLoader imageLoader = ImageLoader.getInstance();
	private SparseBooleanArray selectedItems = new SparseBooleanArray();
	Context context;
	ArrayList<TelcoProduct> items;
	DisplayImageOptions options;

	public AgencyAdapter(Context context, int resource, ArrayList<TelcoProduct> items) {
		super(context, resource, items);
		this.context = context;
		this.items = items;
		// One progress drawable is used while loading, for an empty URI and on failure, so a row
		// never shows a blank image slot; results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.drawable.progress_indeterminate_horizontal).showImageForEmptyUri(android.R.drawable.progress_indeterminate_horizontal)
				.showImageOnFail(android.R.drawable.progress_indeterminate_horizontal).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DecimalFormat format = new DecimalFormat("0.00");
		ViewHolder holder;
		if (view == null) {
			// The cast throws ClassCastException if the adapter was built with any Context other
			// than a MaintenanceActivity.
			view = ((MaintenanceActivity) context).getLayoutInflater().inflate(R.layout.payment2_mr, parent, false);
			holder = new ViewHolder();
			holder.agencyName = (TextView) view.findViewById(R.id.agencyname);
			holder.accountNumber = (TextView) view.findViewById(R.id.accNumber);
			holder.agencyImage = (ImageView) view.findViewById(R.id.agencyimg);
			view.setTag(holder);
		} else {
			// A recycled row already holds its ViewHolder, so findViewById runs only once per
			// inflated view.
			holder = (ViewHolder) view.getTag();
		}
		// The caption must be numeric text: "10" shows as ": RM 10.00" and "12.5" as ": RM 12.50",
		// while null or non-numeric text throws from parseDouble.
		holder.accountNumber.setText(": RM " + format.format(Double.parseDouble(items.get(position).getCaption())));
		holder.agencyName.setText(": " + items.get(position).getValue());
		ImageView imageView = holder.agencyImage;
		// The empty listener only satisfies the call's signature; the options above decide what
		// shows while loading and on failure.
		imageLoader.displayImage(items.get(position).getLabel(), imageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View loadedView) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View loadedView, Bitmap bitmap) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View loadedView) {
			}
		});
		// Visibility is reset on every bind so a recycled row always shows its image view.
		holder.agencyImage.setVisibility(View.VISIBLE);
		return view;
	}

	static class ViewHolder {
		TextView agencyName;
		TextView accountNumber;
		ImageView agencyImage;
	}
}
