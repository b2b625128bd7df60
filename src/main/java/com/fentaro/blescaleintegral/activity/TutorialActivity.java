/*
 * Shows the tutorial pager and reports how it closed. Adapter position 1 finishes with RESULT_OK,
 * position -1 with RESULT_FIRST_USER, and Back with RESULT_CANCELED.
 */
package com.fentaro.blescaleintegral.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.adapter.TutorialAdapter;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerAppCompatActivity;
import com.fentaro.blescaleintegral.listener.CustomItemClickListener;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;

public class TutorialActivity extends CycleControllerAppCompatActivity {
	@DeclareView(id= R.id.viewPager) ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial, true);
		initLayout();
	}

	private void initLayout() {
		TutorialAdapter adapter = new TutorialAdapter(this, new CustomItemClickListener() {
			@Override
			public void OnItemClick(int position) {
				// These positions are the codes TutorialAdapter passes to its click callback; only
				// 1 and -1 close the screen, and any other value is ignored.
				if (position == 1) {
					setResult(RESULT_OK);
					finish();
				}
				else if (position == -1) {
					setResult(RESULT_FIRST_USER);
					finish();
				}
			}

			@Override
			public void OnDeleteClick(int position) { }

			@Override
			public void OnItemLongPress(int position) {}
		});
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

}
