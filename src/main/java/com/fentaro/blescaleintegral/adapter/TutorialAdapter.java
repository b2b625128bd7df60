/*
 * Two-page ViewPager adapter for the tutorial: position 0 inflates the first tutorial layout and
 * any other position the second. A tap on a page's image reports that page's position through
 * OnItemClick. A skip button reports -1 instead, so the listener can tell skipping apart from a
 * page tap.
 */
package com.fentaro.blescaleintegral.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.listener.CustomItemClickListener;

public class TutorialAdapter extends PagerAdapter {
	private LayoutInflater inflater  = null;
	private Activity mActivity = null;
	private CustomItemClickListener listener = null;

	public TutorialAdapter(Activity activity, CustomItemClickListener listener){
		this.mActivity = activity;
		this.listener = listener;
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View layout = null;
		if(position == 0) {
			layout = inflater.inflate(R.layout.row_tutorial_1, null);
		} else {
			layout = inflater.inflate(R.layout.row_tutorial_2, null);
		}
		ImageView imageView = (ImageView) layout.findViewById(R.id.ivTutorial);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnItemClick(position);
			}
		});
		ImageButton skipBtn = (ImageButton)layout.findViewById(R.id.ibSkip);
		// Only layouts that contain ibSkip get a skip handler.
		if(skipBtn != null) {
			skipBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.OnItemClick(-1);
				}
			});
		}

		// The page view itself serves as the key object, which is why isViewFromObject compares by
		// identity and destroyItem casts the key back to a View.
		container.addView(layout);

		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public int getCount() {
		// Fixed at two, matching the two layouts instantiateItem chooses between.
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object ;
	}
}
