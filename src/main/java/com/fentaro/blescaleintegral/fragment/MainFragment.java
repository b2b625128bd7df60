/*
 * Shows a scale's readings: weight, a BMI marker placed along a five-band bar, body composition
 * values, and a status line with a Bluetooth icon. The host feeds events through
 * onDeviceConnected, onDeviceDisconnected, onReceivingData, onDataFromWeight and
 * onDataFromBodyComposition. These set the shared fields BTStatus, hasWeighed and currentMessage,
 * then draw on the UI thread through updateStatus or updateView. addMessage and msgHandler run a
 * three-second queue of status messages that cover the connection text until the queue drains. All
 * view fields are bound in onCreateView, so none of the drawing methods can run before it.
 */
package com.fentaro.blescaleintegral.fragment;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.ActivityManager;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.custom.ProgressBarAnimation;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.fentaro.blescaleintegral.listener.CustomClickListener;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.listener.StatusChangedListener;
import com.fentaro.blescaleintegral.view.NumberedTextView;
import com.fentaro.blescaleintegral.view.RoundProgressBar;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.fentaro.blescaleintegral.viewmapper.ViewMapper;
import com.ixtevio.ble.CasBodyComposition;
import com.ixtevio.ble.CasWeight;
import com.ixtevio.model.ScaleData;
import com.ixtevio.model.UserProfile;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Fields marked DeclareView are filled by ViewMapper.mapLayout. onClick handles most of the ids
 * marked click "this"; the container layouts such as bodyFatButtonLayout fall to its default
 * branch and are only logged.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

	/**
	 * Picks the Bluetooth icon in updateStatus. It turns true on connect, on receiving data and on
	 * weight data, and false on pause and on disconnect.
	 */
	private boolean BTStatus = false;

	private CustomClickListener itemClickListener;

	@DeclareView(id = R.id.rlayoutBmi)
	RelativeLayout rlayoutBmi;

	@DeclareView(id = R.id.layoutBmi)
	LinearLayout layoutBmi;

	@DeclareView(id = R.id.layoutBmiCount)
	LinearLayout layoutBmiCount;

	@DeclareView(id = R.id.tvCount1)
	TextView tvCount1;

	@DeclareView(id = R.id.tvCount2)
	TextView tvCount2;

	@DeclareView(id = R.id.tvCount3)
	TextView tvCount3;

	@DeclareView(id = R.id.tvCount4)
	TextView tvCount4;

	@DeclareView(id = R.id.tvBmi1)
	TextView tvBmi1;

	@DeclareView(id = R.id.tvBmi2)
	TextView tvBmi2;

	@DeclareView(id = R.id.tvBmi3)
	TextView tvBmi3;

	@DeclareView(id = R.id.tvBmi4)
	TextView tvBmi4;

	@DeclareView(id = R.id.tvBmi5)
	TextView tvBmi5;

	@DeclareView(id = R.id.ivLine)
	ImageView ivLine;

	@DeclareView(id = R.id.tvBmiKo)
	TextView tvBmiKo;

	@DeclareView(id = R.id.ntvBmi)
	NumberedTextView ntvBmi;

	@DeclareView(id = R.id.tvBmiStatus)
	TextView tvBmiStatus;

	@DeclareView(id = R.id.ivBT)
	ImageView ivBT;

	@DeclareView(id = R.id.tvStatus)
	TextView tvStatus;

	@DeclareView(id = R.id.progressBar)
	RoundProgressBar progressBar;

	@DeclareView(id = R.id.tvWeight)
	TextView tvWeight;

	@DeclareView(id = R.id.tvKg)
	TextView tvKg;

	@DeclareView(id = R.id.numberedTextview)
	NumberedTextView numberedTextview;

	@DeclareView(id = R.id.tvBmi)
	TextView tvBmi;

	@DeclareView(id = R.id.layoutBmiInfo, click = "this")
	LinearLayout layoutBmiInfo;

	@DeclareView(id = R.id.bodyFatButtonLayout, click = "this")
	LinearLayout layoutBodyFat;

	@DeclareView(id = R.id.bodyWaterLayout, click = "this")
	LinearLayout layoutBodyWater;

	@DeclareView(id = R.id.muscleMassLayout, click = "this")
	LinearLayout layoutMuscleMass;

	@DeclareView(id = R.id.boneWeightLayout, click = "this")
	LinearLayout layoutBoneWeight;

	@DeclareView(id = R.id.bodyFatButton, click = "this")
	ImageButton bodyFatButton;

	@DeclareView(id = R.id.bodyWaterButton, click = "this")
	ImageButton bodyWaterButton;

	@DeclareView(id = R.id.muscleMassButton, click = "this")
	ImageButton muscleMassButton;

	@DeclareView(id = R.id.boneWeightButton, click = "this")
	ImageButton boneWeightButton;

	@DeclareView(id = R.id.bodyFatTextView, click = "this")
	TextView tvBodyFat;

	@DeclareView(id = R.id.bodyWaterView, click = "this")
	TextView tvBodyWater;

	@DeclareView(id = R.id.muscleMassTextView, click = "this")
	TextView tvMuscleMass;

	@DeclareView(id = R.id.boneWeightTextView, click = "this")
	TextView tvBoneWeight;

	@DeclareView(id = R.id.weightButtonLayout, click = "this")
	LinearLayout layoutWeight;

	@DeclareView(id = R.id.weightTextView, click = "this")
	TextView tvWeightChart;

	@DeclareView(id = R.id.weightChartButton, click = "this")
	ImageButton weightChartButton;

	@DeclareView(id = R.id.ibChart, click = "this")
	ImageButton ibChart;

	@DeclareView(id = R.id.ibShow, click = "this")
	ImageButton ibShow;

	/**
	 * Holds the last value passed to onDataFromWeight, null included; getLatestMeasuredData
	 * returns it.
	 */
	private CasWeight latestData;
	private CasBodyComposition lastestBodyComposition;

	private StatusChangedListener statusChangedListener;

	/**
	 * Only the listener is kept. It receives clicks on the weight and body composition views and
	 * on the chart button.
	 */
	public static MainFragment newInstance(CustomClickListener listener, String battery, String decimal) {
		MainFragment mf = new MainFragment();
		mf.itemClickListener = listener;
		return mf;
	}

	public CasWeight getLatestMeasuredData() {
		return latestData;
	}

	public void setStatusChangedListener(StatusChangedListener statusChangedListener) {
		this.statusChangedListener = statusChangedListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		// Binds the annotated fields; it must run before initLayout and anything else that touches
		// a view field.
		ViewMapper.mapLayout(this, view);

		initLayout();

		AppContext.postDelayed(new Runnable() {
			@Override
			public void run() {
				ProgressBarAnimation animation = new ProgressBarAnimation(progressBar, 0, 90);
				animation.setDuration(1000);
				animation.setInterpolator(new AccelerateInterpolator());
				progressBar.startAnimation(animation);
			}
		}, 500);

		// When Bluetooth is off, a dialog offers to turn it on. OK enables the default adapter and
		// dismisses the dialog; cancel does nothing.
		if (!AppContext.checkBlueTootStatus()) {
			DialogManager.showDialog(getActivity(), getString(R.string.bluetooth), getString(R.string.bluetooth_offline), getString(R.string.turn_on_bluetooth), getString(R.string.cancel), new DialogBtnClickListener() {

				@Override
				public void OnItemClick(boolean isOk) {
					if (isOk) {
						final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						mBluetoothAdapter.enable();

					}
					DialogManager.dismissDialog();
				}

				@Override
				public void OnCancel() {

				}
			});

		}
		// The first draw uses the profile's stored weight; zero or less hides the BMI block and
		// shows "-".
		updateView(UserProfile.getInstance().getWeight());
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sets the icon and text directly instead of through updateStatus, so any
		// unidentified-count text is replaced until onResume redraws.
		BTStatus = false;
		ivBT.setImageResource(R.drawable.icon_bluetooth_off);
		if (hasWeighed) {
			tvStatus.setText(getString(R.string.weigh_finished));
		} else {
			tvStatus.setText(getString(R.string.weight_disconnect));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the current text through updateStatus, so the icon follows BTStatus again and
		// a non-empty unknown list brings back the count text.
		updateStatus(tvStatus.getText().toString());
		if (statusChangedListener != null)
			statusChangedListener.onStatusChanged();
		AppContext.AnalyticsAction("Page", "Scale", "Scale_State");
	}

	private void initLayout() {
		Typeface font = AppContext.getFont(Constants.FONT_REGULAR);
		tvCount1.setTypeface(font);
		tvCount2.setTypeface(font);
		tvCount3.setTypeface(font);
		tvCount4.setTypeface(font);

		tvBmi1.setTypeface(font);
		tvBmi2.setTypeface(font);
		tvBmi3.setTypeface(font);
		tvBmi4.setTypeface(font);
		tvBmi5.setTypeface(font);

		tvStatus.setSelected(true);
		tvStatus.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));

		tvWeight.setTypeface(AppContext.getFont(Constants.FONT_ITALIC));
		tvKg.setTypeface(AppContext.getFont(Constants.FONT_ITALIC));

		numberedTextview.setTypeface(AppContext.getFont(Constants.FONT_THIN));
		tvBmi.setTypeface(AppContext.getFont(Constants.FONT_MEDIUM));

		tvBmiKo.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
		ntvBmi.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
		tvBmiStatus.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));

		// Screen width minus 64dp, split into five equal BMI bands. For example, a 1080px screen
		// at density 3 gives (1080 - 192) / 5 = 177, so layoutBmiCount is inset 88px on each side.
		int w = (AppContext.getScreenWidth(getActivity()) - AppContext.dp2px(64)) / 5;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(w / 2, 0, w / 2, 0);
		layoutBmiCount.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		// Chart and composition ids are passed to itemClickListener. ibShow opens the unidentified
		// list, which may still be null. layoutBmiInfo opens the BMI info. ibChart passes itself
		// on and then falls into default.
		switch (v.getId()) {
			case R.id.bodyFatButton:
			case R.id.bodyFatTextView:
			case R.id.bodyWaterButton:
			case R.id.bodyWaterView:
			case R.id.muscleMassButton:
			case R.id.muscleMassTextView:
			case R.id.boneWeightButton:
			case R.id.boneWeightTextView:
			case R.id.weightTextView:
			case R.id.weightChartButton:
				itemClickListener.OnItemClick(v);
				break;
			case R.id.ibShow:
				ActivityManager.getInstance().startUnidenfied(getActivity(),unknownWeightList,	false);

				break;

			case R.id.layoutBmiInfo:
				ActivityManager.getInstance().startBMIInfo(getActivity(), false);
				break;

			case R.id.ibChart:
				itemClickListener.OnItemClick(ibChart);
			default:
				break;

		}
		Log.d("Click", v.toString());
	}

	/**
	 * Returns quietly when the fragment is detached; otherwise all drawing is posted to the UI
	 * thread, so any thread may call it.
	 */
	public void updateView(final double weight) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (weight > 0) {
					rlayoutBmi.setVisibility(View.VISIBLE);

					numberedTextview.setNumber(weight);
					ProgressBarAnimation animation = new ProgressBarAnimation(progressBar, 0, 90);
					animation.setDuration(1000);
					progressBar.startAnimation(animation);

					// Profile height is divided by 100 before the BMI call; for example, 170
					// becomes 1.7.
					double bmi = AppContext.getBMIValue(weight, UserProfile.getInstance().getHeight() / 100.0);
					String status = AppContext.getBMIStatus(getActivity(), bmi);

					ntvBmi.setNumber(bmi);
					tvBmiStatus.setText("(" + status + ")");

					int w = AppContext.getScreenWidth(getActivity()) - AppContext.dp2px(64);
					// width of one of the five BMI ranges
					double d = w / 5.0;
					int margin = 0;
					// Maps BMI piecewise-linearly onto the five bands, each of width d. Below 18.5
					// fills band one from 0. Band two covers 18.5 to 23, band three 23 to 25, band
					// four 25 to 30, and band five 30 to 40. With d = 177 and a BMI of 24, the
					// margin is 354 + 88.5 = 442. A BMI above 40 gives a margin past w, which the
					// check below handles.
					if (bmi < 18.5) {
						margin = (int)(d / 18.5 * bmi);
						ivLine.setImageResource(R.drawable.icon_bmi_under);
						ntvBmi.setTextColor(getResources().getColor(R.color.bmi_under));
						tvBmiStatus.setTextColor(getResources().getColor(R.color.bmi_under));
					} else if (bmi < 23) {
						margin = (int)(d + d / 4.5 * (bmi - 18.5));
						ivLine.setImageResource(R.drawable.icon_bmi_normal);
						ntvBmi.setTextColor(getResources().getColor(R.color.bmi_normal));
						tvBmiStatus.setTextColor(getResources().getColor(R.color.bmi_normal));
					} else if (bmi < 25) {
						margin = (int)(d * 2 + d / 2.0 * (bmi - 23.0));
						ivLine.setImageResource(R.drawable.icon_bmi_over);
						ntvBmi.setTextColor(getResources().getColor(R.color.bmi_over));
						tvBmiStatus.setTextColor(getResources().getColor(R.color.bmi_over));
					} else if (bmi < 30) {
						margin = (int)(d * 3 + d / 5.0 * (bmi - 25.0));
						ivLine.setImageResource(R.drawable.icon_bmi_obese);
						ntvBmi.setTextColor(getResources().getColor(R.color.bmi_obese));
						tvBmiStatus.setTextColor(getResources().getColor(R.color.bmi_obese));
					} else {
						margin = (int)(d * 4 + d / 10.0 * (bmi - 30.0));
						ivLine.setImageResource(R.drawable.icon_bmi_exobese);
						ntvBmi.setTextColor(getResources().getColor(R.color.bmi_exobese));
						tvBmiStatus.setTextColor(getResources().getColor(R.color.bmi_exobese));
					}
					layoutBmi.setGravity(Gravity.LEFT | Gravity.BOTTOM);
					layoutBmi.setPadding(AppContext.dp2px(13), 0, 0, 0);

					RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(AppContext.dp2px(121), RelativeLayout.LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(AppContext.dp2px(1), AppContext.dp2px(55));
					lparam.setMargins(0, AppContext.dp2px(5), 0, 0);

					RelativeLayout.LayoutParams l1param = new RelativeLayout.LayoutParams(AppContext.dp2px(120), AppContext.dp2px(25));
					// A negative margin is clamped to 0. If the 121dp block would run past the
					// bar's right end, it is moved left by its own width, and the line and label
					// are right-aligned so the line still marks the BMI point. For example, with w
					// = 888 and 121dp = 363px, a margin of 700 becomes 337 and the line sits at
					// 700.
					if (margin < 0) {
						margin = 0;
					} else if (margin > w - AppContext.dp2px(121)) {
						margin -= AppContext.dp2px(121);
						layoutBmi.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
						layoutBmi.setPadding(0, 0, AppContext.dp2px(13), 0);
						lparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					ivLine.setLayoutParams(lparam);
					layoutBmi.setLayoutParams(l1param);
					rparam.setMargins(margin, 0, 0, 0);

					rlayoutBmi.setLayoutParams(rparam);

					// The listener is told after every positive weight draw, as well as on each
					// resume.
					if (statusChangedListener != null) {
						statusChangedListener.onStatusChanged();
					}

					tvWeightChart.setText(String.format("%.1fkg", weight));

					// Composition text comes from the stored profile; onDataFromBodyComposition
					// later overwrites it with the device's values.
					tvBodyFat.setText(String.format("%.1f%%", UserProfile.getInstance().getBodyFat()));
					tvBodyWater.setText(String.format("%.1f%%", UserProfile.getInstance().getBodyWater()));
					tvMuscleMass.setText(String.format("%.1f%%", UserProfile.getInstance().getMuscleMass()));
					tvBoneWeight.setText(String.format("%.1fkg", UserProfile.getInstance().getBoneWeight()));
				} else {
					rlayoutBmi.setVisibility(View.GONE);

					numberedTextview.setText("-");
				}
			}
		});
	}

	/**
	 * Status messages waiting behind the one on screen. It stays null until the first addMessage,
	 * and is replaced by an empty list whenever addMessage finds no timer pending.
	 */
	private Queue<Message> toastMessage = null;
	/**
	 * The connection state text that is shown again once the queue drains.
	 */
	private Message currentMessage = null;
	/**
	 * The what value -1 marks the three-second timer. Each tick polls the next queued message,
	 * shows it and re-arms the timer. Once the queue is empty it shows currentMessage and does not
	 * re-arm, which ends the cycle. If currentMessage is null, the last message stays on screen.
	 */
	private Handler msgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Message message = getMessage();
			if (message != null) {
				updateStatus((String)message.obj);
				msgHandler.sendEmptyMessageDelayed(-1, 3000);
			} else if (currentMessage != null) {
				updateStatus((String)currentMessage.obj);
			}

		}

	};

	/**
	 * Set only by onReceivingData; it picks the "finished" text over the "disconnect" text.
	 */
	private boolean hasWeighed = false;

	/**
	 * Ignored while the activity is missing or finishing. The text shows at once only when nothing
	 * is queued. Because the first addMessage message is never queued, that message can still be
	 * replaced early by this text.
	 */
	public void onDeviceDisconnected() {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		BTStatus = false;
		Message message = new Message();
		if (hasWeighed) {
			message.obj = getString(R.string.weigh_finished);
		} else {
			message.obj = getString(R.string.weight_disconnect);
		}
		currentMessage = message;
		if (toastMessage == null || toastMessage.size() == 0) {
			updateStatus((String)currentMessage.obj);
		}
	}

	public void onDeviceConnected() {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		BTStatus = true;
		Message message = new Message();
		message.obj = getString(R.string.weight_connect);
		currentMessage = message;
		if (toastMessage == null || toastMessage.size() == 0) {
			updateStatus((String)currentMessage.obj);
		}
	}

	/**
	 * Has no activity check of its own; updateStatus returns when detached. Marking hasWeighed
	 * makes a later disconnect show the finished text.
	 */
	public void onReceivingData() {
		BTStatus = true;
		hasWeighed = true;
		Message message = new Message();
		message.obj = getString(R.string.receiving_data);
		currentMessage = message;
		if (toastMessage == null || toastMessage.size() == 0) {
			updateStatus((String)currentMessage.obj);
		}
	}

	private List<ScaleData> unknownWeightList;

	/**
	 * Keeps the given list reference and redraws the current text so the count appears. Any
	 * exception is swallowed.
	 */
	public void setUnknownList(List<ScaleData> warranty) {
		try {

			unknownWeightList = warranty;
			updateStatus(tvStatus.getText().toString());

		} catch (Exception e) {

		}
	}

	/**
	 * The icon follows BTStatus. A non-empty unknown list overrides the given text: with three
	 * entries the line reads "3" followed by unidentified_msg. ibShow is made visible on every
	 * call.
	 */
	public void updateStatus(final String status) {
		try {
			if (getActivity() == null) {
				return;
			}

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (BTStatus)
						ivBT.setImageResource(R.drawable.icon_bluetooth);
					else
						ivBT.setImageResource(R.drawable.icon_bluetooth_off);
					if (unknownWeightList != null && unknownWeightList.size() > 0) {
						tvStatus.setText(unknownWeightList.size() + getString(R.string.unidentified_msg));

					} else {
						tvStatus.setText(status);
					}
					ibShow.setVisibility(View.VISIBLE);

				}
			});

		} catch (Exception e) {

		}
	}

	/**
	 * Swaps in the bt_blink drawable and starts it; the cast requires that resource to be an
	 * animation drawable. The next updateStatus replaces it with a static icon.
	 */
	private void blinkAnim() {

		ivBT.setImageResource(R.drawable.bt_blink);
		AnimationDrawable mAnimationDrawable = (AnimationDrawable)ivBT.getDrawable();
		mAnimationDrawable.start();
	}

	/**
	 * If no message is showing (no 3 s timer pending), the message is shown at once and the timer
	 * starts. The message itself is not put in the queue, so the queue only holds messages waiting
	 * behind it. Otherwise it is appended and shown when the handler reaches it.
	 */
	public void addMessage(Message message) {
		if (!msgHandler.hasMessages(-1)) {
			toastMessage = new LinkedList<Message>();
			updateStatus((String)message.obj);
			msgHandler.sendEmptyMessageDelayed(-1, 3000);
		} else {
			toastMessage.add(message);
		}
	}

	/**
	 * Returns null both before the queue exists and when it is empty.
	 */
	private Message getMessage() {
		if (toastMessage != null)
			return toastMessage.poll();
		else {
			return null;
		}
	}

	/**
	 * Stores even a null reading. A non-null reading posts updateView, which posts again, then
	 * sets BTStatus and starts the blink. If the fragment is detached, getActivity returns null
	 * and the exception is caught and logged.
	 */
	public void onDataFromWeight(final CasWeight weightData) {

		latestData = weightData;
		if (weightData != null) {
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateView(weightData.getWeight());
						BTStatus = true;
						blinkAnim();
					}
				});
			} catch (Exception e) {
				Log.d("Main", Log.getStackTraceString(e));
			}
		}

	}

	/**
	 * Shows the device's values to one decimal: percent for fat, water and muscle, and kilograms
	 * for bone. The stored field is not read elsewhere in this class.
	 */
	public void onDataFromBodyComposition(final CasBodyComposition bodyComposition) {
		lastestBodyComposition = bodyComposition;
		if (bodyComposition != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					tvBodyFat.setText(String.format("%.1f%%", bodyComposition.getBodyFat()));
					tvBodyWater.setText(String.format("%.1f%%", bodyComposition.getBodyWater()));
					tvMuscleMass.setText(String.format("%.1f%%", bodyComposition.getMuscleMass()));
					tvBoneWeight.setText(String.format("%.1fkg", bodyComposition.getBoneWeight()));
				}
			});
		}
	}

	/**
	 * True once the weight view holds a positive number; false before the views are bound or after
	 * a zero-weight draw.
	 */
	public boolean isMeasured() {
		return numberedTextview != null && numberedTextview.getNumber() > 0;
	}
}
