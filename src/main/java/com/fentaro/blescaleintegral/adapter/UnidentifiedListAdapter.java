/*
 * Shows scale readings in a RecyclerView with one header at adapter position 0 and each ScaleData
 * at position n taken from mData index n-1. Check marks live in a SparseBooleanArray keyed by data
 * index, which row taps, the header's select-all toggle and getCheckedItems all share. The header
 * forwards delete and save taps as the tapped View to the CustomClickListener. Binding casts
 * layout params to StaggeredGridLayoutManager.LayoutParams, so the RecyclerView must use that
 * layout manager.
 */
package com.fentaro.blescaleintegral.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.database.DataBaseManager;
import com.fentaro.blescaleintegral.image.CircleTransform;
import com.fentaro.blescaleintegral.listener.CustomClickListener;
import com.ixtevio.model.ScaleData;
import com.ixtevio.model.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UnidentifiedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final static int TYPE_HEADER = 0;
	private final static int TYPE_ITEM = 3;
	/**
	 * Remembers the last select-all state so each header tap flips it: after setData it is false,
	 * so the first tap checks every row and the next unchecks them all, whatever rows were toggled
	 * in between.
	 */
	private boolean selectAll = false;
	
	public ArrayList<ScaleData> getCheckedItems()
	{
		ArrayList<ScaleData> data = new ArrayList<ScaleData>();
		// Walks data indexes rather than the array's keys; SparseBooleanArray.get returns false
		// for a missing key, so untouched rows count as unchecked, and results keep list order.
		for ( int i=0; i<mData.size(); ++i )
			if ( mSparseBooleanArray.get(i) )
				data.add(mData.get(i));
		
		return data;
	}

	private Activity mActivity;
	private ArrayList<ScaleData> mData;

	// Keep Check box
	private SparseBooleanArray mSparseBooleanArray;

	public UnidentifiedListAdapter(Activity activity, CustomClickListener listener) {
		this.mActivity = activity;
		this.mSparseBooleanArray = new SparseBooleanArray();
		this.customItemClickListener = listener;
	}

	/**
	 * Resets every flag to false for the new indexes, or clears all flags on null; it does not
	 * notify the RecyclerView itself, so the list redraws only when a notify call follows.
	 */
	public void setData(ArrayList<ScaleData> data) {
		mData = data;
		selectAll = false;
		if ( mData != null )
			for ( int i=0; i<mData.size(); ++i )
				mSparseBooleanArray.put(i, false);
		else
			mSparseBooleanArray.clear();
	}

	@Override
	public int getItemCount() {
		// The header row always exists, so three readings give a count of 4 with data at positions
		// 1 to 3, and null data still gives 1.
		return mData != null ? mData.size() + 1 : 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		if (viewType == TYPE_HEADER) {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_unidentified_header, viewGroup, false);
			return new HeaderViewHolder(v);
		}
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_unidentified, viewGroup, false);
		return new ViewHolder(v);
	}

	@Override
	public int getItemViewType(int position) {
		if (isPositionHeader(position))
			return TYPE_HEADER;

		return TYPE_ITEM;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int index) {
		// 0 번째가 헤더, 데이터는 index-1, position index-1
		StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView
				.getLayoutParams();

		if (getItemViewType(index) == TYPE_HEADER) {
			lp.setFullSpan(true);
			final HeaderViewHolder vHolder = (HeaderViewHolder) viewHolder;
			
			// Bind 할때 정보 다시 읽어옴
	    	ArrayList<ScaleData> data = DataBaseManager.getWeightInfo(mActivity.getApplicationContext());
	    	// The count comes from the database at each bind, not from mData, and zero shows an
	    	// empty line.
	    	if ( data.size() > 0 )
	    		vHolder.tvNickname.setText(String.format("%d건의 미확인 데이터가 서버 등록 대기중입니다.", data.size()));
	    	else
	    		vHolder.tvNickname.setText("");
	    	
	    	if ( UserProfile.getInstance().getProfileURLString() != null 
	    			&& UserProfile.getInstance().getProfileURLString().length() > 0 )
	    		Glide.with(AppContext.getContext())
	    			 .load(UserProfile.getInstance().getProfileURLString())
	    			 .centerCrop()
	    			 .bitmapTransform(new CircleTransform(AppContext.getContext()))
	    			 .into(vHolder.ivProfile);
			
			vHolder.layoutSelectAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectAll = !selectAll;
					// The null check sits in the loop condition, so a tap with no data only flips
					// the flag; notifyDataSetChanged then rebinds every row to show the new marks.
					for ( int i=0; mData != null && i<mData.size(); ++i )
						mSparseBooleanArray.put(i, selectAll);
					
					UnidentifiedListAdapter.this.notifyDataSetChanged();
				}
			});
			
			vHolder.layoutDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Delete and save both pass the tapped View, so the listener tells them apart
					// by the view it receives and can read the selection through getCheckedItems.
					if ( customItemClickListener != null )
						customItemClickListener.OnItemClick(v);
				}
			});
			
			vHolder.layoutSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ( customItemClickListener != null )
						customItemClickListener.OnItemClick(v);
				}
			});
			
			return;
		} else {
			// Data 는 1 줄어듬
			lp.setFullSpan(false);
			final ViewHolder vHolder = (ViewHolder) viewHolder;
			// Adapter position 1 shows the first reading; the same index-1 offset is used for the
			// check flags below.
			ScaleData data = mData.get(index-1);

			vHolder.tvWeight.setText( String.format("%.1f", data.getWeight()) );
			
			// Any exception while reading or formatting the date, such as from a null date, is
			// swallowed and tvDate keeps its previous text.
			try {
				Date date = data.getDate();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime( date );
				
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// HOUR is the 12-hour field (0 to 11) paired with AM_PM, where 0 means AM, so a
				// reading at noon shows as PM 0.
				int amPm = calendar.get(Calendar.AM_PM);
				int hour = calendar.get(Calendar.HOUR);
				int minute = calendar.get(Calendar.MINUTE);
				int second = calendar.get(Calendar.SECOND);
				
				String ap;
				if ( amPm == 0 )
					ap = mActivity.getString(R.string.am);
				else
					ap = mActivity.getString(R.string.pm);
				
				String value = "";
				// MONTH is zero-based, hence month+1, so January shows as 1; minutes and seconds
				// are not zero-padded.
				value += year + "." + (month+1) + "." + day + "\n" + ap + " " + hour + "시 " + minute + "분 " + second + "초";
				vHolder.tvDate.setText( value );
			} catch (Exception e) { }
			
			// Icon and background are set in both branches because holders are reused across rows.
			if ( mSparseBooleanArray.get(index-1) ) {
				vHolder.ivCheck.setImageResource(R.drawable.btn_check_on);
				vHolder.rlayout.setBackgroundResource(R.drawable.white_selected_corner);
			}
			else {
				vHolder.ivCheck.setImageResource(R.drawable.btn_check_off);
				vHolder.rlayout.setBackgroundResource(R.drawable.white_corner);
			}
			
			vHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is read at tap time using the index captured at bind; unchecking
					// deletes the key instead of storing false, which get reads the same way, and
					// views change in place without a notify call.
					if ( mSparseBooleanArray.get(index-1) ) {
						mSparseBooleanArray.delete(index-1);
						vHolder.ivCheck.setImageResource(R.drawable.btn_check_off);
						vHolder.rlayout.setBackgroundResource(R.drawable.white_corner);
					}
					else {
						mSparseBooleanArray.put(index-1, true);
						vHolder.ivCheck.setImageResource(R.drawable.btn_check_on);
						vHolder.rlayout.setBackgroundResource(R.drawable.white_selected_corner);
					}
				}
			});
			
			return;
		}
	}

	private boolean isPositionHeader(int position) {
		return position == 0;
	}

	/**
	 * tvKg only gets the bold font and is never written during binding.
	 */
	public static final class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tvWeight, tvKg, tvDate;
		private ImageView ivCheck;
		private RelativeLayout rlayout;

		public ViewHolder(View itemView) {
			super(itemView);

			tvWeight = (TextView) itemView.findViewById(R.id.tvWeight);
			tvDate = (TextView) itemView.findViewById(R.id.tvDate);
			tvKg = (TextView) itemView.findViewById(R.id.tvKg);
			ivCheck = (ImageView) itemView.findViewById(R.id.ivCheck);
			rlayout = (RelativeLayout) itemView.findViewById(R.id.rlayout);
			
			tvWeight.setTypeface(AppContext.getFont(Typeface.BOLD));
			tvDate.setTypeface(AppContext.getFont(Typeface.BOLD));
			tvKg.setTypeface(AppContext.getFont(Typeface.BOLD));
		}
	}

	public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
		private TextView tvNickname;
		private TextView tvDelete, tvSelectAll, tvSave;
		private ImageView ivProfile;
		private LinearLayout layoutSelectAll, layoutDelete, layoutSave;
		
		public HeaderViewHolder(View itemView) {
			super(itemView);
			
			tvNickname = (TextView) itemView.findViewById(R.id.tvNickname);
			ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
			layoutSelectAll = (LinearLayout) itemView.findViewById(R.id.layoutSelectAll);
			layoutDelete = (LinearLayout) itemView.findViewById(R.id.layoutDelete);
			layoutSave = (LinearLayout) itemView.findViewById(R.id.layoutSave);
			tvSelectAll = (TextView) itemView.findViewById(R.id.tvSelectAll);
			tvDelete = (TextView) itemView.findViewById(R.id.tvDelete);
			tvSave = (TextView) itemView.findViewById(R.id.tvSave);
			
			tvNickname.setTypeface(AppContext.getFont(Typeface.BOLD));
			tvSelectAll.setTypeface(AppContext.getFont(Typeface.BOLD));
			tvDelete.setTypeface(AppContext.getFont(Typeface.BOLD));
			tvSave.setTypeface(AppContext.getFont(Typeface.BOLD));
		}
	}
	
	public void changeProfile()
	{
		
	}

	///////////////////////////////////
	/// CUSTOM LISTENER /
	///////////////////////////////////
	private CustomClickListener customItemClickListener;
}
