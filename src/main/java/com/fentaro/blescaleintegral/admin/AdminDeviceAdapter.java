/*
 * Lists device strings, one row per entry with no header, showing each string in tvInfo and
 * reporting delete-button taps to the CustomItemClickListener given at construction. The list is
 * held by reference, and setData swaps it without notifying the RecyclerView, so new rows appear
 * only after a notify call.
 */
package com.fentaro.blescaleintegral.admin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.listener.CustomItemClickListener;

import java.util.ArrayList;

public class AdminDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Activity mActivity;
	private ArrayList<String> mDevices;

	public AdminDeviceAdapter(Activity activity, ArrayList<String> devices, CustomItemClickListener listener) {
		this.mActivity = activity;
		this.mDevices = devices;
		this.customItemClickListener = listener;
	}
	
	public void setData(ArrayList<String>devices ) {
		this.mDevices = devices;
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows, so onBindViewHolder is never asked to read from it.
		return mDevices == null ? 0 : mDevices.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_admin_list, viewGroup, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int index) {
		// index is the adapter position at bind time, which matches the list index because there
		// is no header row.
		String data = mDevices.get(index);
		
		final ViewHolder vHolder = (ViewHolder) viewHolder;
		vHolder.tvInfo.setText(data);
		
		// Delete taps are reported through OnDeleteClick with the position captured at bind time.
		// The listener is called without a null check, so it must be non-null.
		vHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customItemClickListener.OnDeleteClick(index);
			}
		});
	}
	
	public static final class ViewHolder extends RecyclerView.ViewHolder {
		private Button btnDelete;
		private TextView tvTitle, tvInfo;

		public ViewHolder(View itemView) {
			super(itemView);

			btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
			// tvTitle is looked up but never written during binding, so it keeps the text from the
			// layout.
			tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
			tvInfo = (TextView) itemView.findViewById(R.id.tvInfo);
		}
	}
	
	///////////////////////////////////
	/// CUSTOM LISTENER /
	///////////////////////////////////
	private CustomItemClickListener customItemClickListener;
}
