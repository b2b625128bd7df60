/*
 * Runs the app's main screen: a side drawer switches between screens shown in one fragment
 * container, while a BLE scale is scanned and its readings are shown and uploaded. onCreate checks
 * permissions through insertBluetoothWrapper, which starts Bluetooth directly or after the
 * permission result; onResume shows the fragment for currentIndex and starts a loop that re-runs
 * startBluetooth every 5 s until onPause stops it. Scale data arrives in mBleServiceCallback,
 * which updates the UserProfile singleton and mainFragment, and hands full reading lists to
 * onReceiveScaleData. That method sorts readings, uploads the accepted ones with up to three
 * attempts, and stores the rest locally for requestSaveUnknown to upload later. currentIndex is
 * the shared state read by getFragment, onBackPressed and updateUserProfile.
 */
package com.fentaro.blescaleintegral.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.ActivityManager;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.database.DataBaseManager;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.fentaro.blescaleintegral.fragment.ChartFragment;
import com.fentaro.blescaleintegral.fragment.MainFragment;
import com.fentaro.blescaleintegral.fragment.MigrateFragment;
import com.fentaro.blescaleintegral.fragment.SettingFragment;
import com.fentaro.blescaleintegral.fragment.UnidentifiedFragment;
import com.fentaro.blescaleintegral.image.CircleTransform;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerFragmentActivity;
import com.fentaro.blescaleintegral.listener.CustomClickListener;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.listener.OnMoveFragmentListener;
import com.fentaro.blescaleintegral.listener.StatusChangedListener;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.ixtevio.ble.BleManager;
import com.ixtevio.ble.CasBleCallback;
import com.ixtevio.ble.CasBodyComposition;
import com.ixtevio.ble.CasWeight;
import com.ixtevio.http.CasHttpService;
import com.ixtevio.model.ScaleData;
import com.ixtevio.model.UserProfile;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives clicks from three sources: onClick handles the header buttons and drawer items,
 * OnItemClick handles the chart buttons inside the fragments, and onMove lets a fragment switch
 * the visible screen.
 */
public class MainActivity extends CycleControllerFragmentActivity implements View.OnClickListener, CustomClickListener, OnMoveFragmentListener {

	/**
	 * Clicks on these two buttons end up in onClick, which handles both by id.
	 */
	@DeclareView(click="this", id = R.id.ibMenu) ImageButton ibMenu;
	@DeclareView(click="this", id = R.id.ibSub) ImageButton ibSub;
	@DeclareView(id = R.id.drawerLayout) DrawerLayout mDrawerLayout;
	@DeclareView(id = R.id.tvTitle) TextView tvTitle;

	/**
	 * Selects the screen in getFragment, one of the Constants.TYPE_ values.
	 */
	private int currentIndex=Constants.TYPE_MAIN;

	/**
	 * Each MainActivity builds its own fragments, so mainFragment reports to this activity.
	 */
	private MainFragment mainFragment;
	private ChartFragment chartFragment;
	private UnidentifiedFragment unidentifiedFragment;
	private SettingFragment settingFragment;
	private MigrateFragment migrateFragment;

	private TextView tvNickName;
	private LinearLayout layoutProf, layoutWeight, layoutSetting, layoutMigrate,layoutMyWeight;
	private ImageView ivProfile, ivWeightNew, ivTimelineNew;
	private List<ScaleData> scaleDataList;
	private BleManager mBleManager;
	/**
	 * Message 0 clears isFinish, ending the two-second window in which a second back press closes
	 * the screen.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					isFinish = false;
					break;
			}
		}
	};

	/**
	 * True only between a first back press on the main screen and the delayed message 0 two
	 * seconds later.
	 */
	private boolean isFinish = false;

	/**
	 * Holds the activity weakly, so a delayed message still in the queue does not keep a finished
	 * activity alive; the message is forwarded only while the activity can still be reached.
	 */
	private static class ScanStopHandler extends Handler {
		private final WeakReference<MainActivity> mActivity;
		public ScanStopHandler(MainActivity activity) {
			this.mActivity = new WeakReference<MainActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	};

	private final ScanStopHandler scanStopHandler = new ScanStopHandler(this);
	private void handleMessage(Message msg) {

	}

	private void mReceiveDataStop() {

	}

	private void mScanStart() {
		// Queues message -1 for ScanStopHandler, delivered after 5000 ms.
		scanStopHandler.sendEmptyMessageDelayed(-1, 5000);
	}

	/**
	 * Null means the repeating scan loop is stopped; startScanRepeat creates it and stopScanRepeat
	 * sets it back to null.
	 */
	private Handler scanRepeatHandler;
	private CasWeight tempData;
	/**
	 * Names of devices that have already raised the pairing dialog, so each one prompts only once;
	 * the list is cleared when a non-empty reading list arrives.
	 */
	private ArrayList<String> ignoreDeviceList = new ArrayList<>();
	/**
	 * Its flags reset on every onConnecting, so within one connection only the first weight and
	 * the first body composition reading are acted on.
	 */
	CasBleCallback mBleServiceCallback = new CasBleCallback() {

		boolean firstWeight = true;
		boolean firstBodyComposition = true;
		boolean showingPairingDialog = false;
		boolean isParingMode = false;
		@Override
		public void onReceiveWeightData(final CasWeight weightData) {

			Log.d("BLE", firstWeight + " MainActivity.onReceiveWeightData" + weightData.toString());
			// Only the first weight of a connection sets the measure date and is passed on; later
			// weights are logged only, because the flag is cleared after the first one.
			if(firstWeight) {
				onGetFirstWeight(weightData);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Stored as text, for example "2000-01-31 07:05:09" in this pattern; onClick reads
				// it back when sharing.
				UserProfile.getInstance().setLastMeasureDateString(simpleDateFormat.format(weightData.getDate()));
				mainFragment.onReceivingData();
			}
			firstWeight = false;
		}

		@Override
		public void onReceiveBodyCompositionData(final CasBodyComposition bodyComposition) {

			Log.d("BLE", firstBodyComposition + "MainActivity.onReceiveBodyCompositionData" + bodyComposition.toString());
			// The first body composition reading of a connection overwrites the four profile
			// values, cast from double to float, before the fragment is told.
			if(firstBodyComposition){
				UserProfile.getInstance().setMuscleMass((float) bodyComposition.getMuscleMass());
				UserProfile.getInstance().setBodyWater((float) bodyComposition.getBodyWater());
				UserProfile.getInstance().setBodyFat((float) bodyComposition.getBodyFat());
				UserProfile.getInstance().setBoneWeight((float) bodyComposition.getBoneWeight());
				mainFragment.onDataFromBodyComposition(bodyComposition);
				mainFragment.onReceivingData();
			}
			firstBodyComposition = false;
		}

		@Override
		public void onReceive(List<ScaleData> scaleDataList) {
			Log.d("BLE", "MainActivity.onReceive" +scaleDataList);
			// A null or empty list changes nothing and keeps the ignore list. Otherwise the first
			// entry fills the profile and the weight view, and the whole list is sorted and saved.
			if( null != scaleDataList && scaleDataList.size() > 0 ) {

				ScaleData scaleData = scaleDataList.get(0);
				UserProfile.getInstance().setMuscleMass((float)scaleData.getMuscleMass());
				UserProfile.getInstance().setBodyWater((float)scaleData.getBodyWater());
				UserProfile.getInstance().setBodyFat((float)scaleData.getBodyFat());
				UserProfile.getInstance().setBoneWeight((float)scaleData.getBoneWeight());
				mainFragment.updateView(scaleData.getWeight());
				onReceiveScaleData(scaleDataList);
				ignoreDeviceList.clear();
			}
		}

		@Override
		public void onConnecting() {
			// Resetting the flags here lets the first weight and body composition reading of each
			// new connection be shown again.
			mainFragment.onDeviceConnected();
			firstWeight = true;
			firstBodyComposition = true;
			showingPairingDialog = false;
			isParingMode = false;
			Log.d("onConnecting","firstWeight : " + firstWeight + ", composition " + firstBodyComposition);
		}

		@Override
		public void onDisconnecting() {
			if(mainFragment != null) {
				mainFragment.onDeviceDisconnected();
			}
		}

		@Override
		public void onNeedCasPairing(String deviceName) {
			Log.d("BLE", "ignore list : " + ignoreDeviceList.toString());
			Log.d("BLE", "연결 필요한 디바이스 : "+ deviceName );
			// Names are matched ignoring case, so "Scale-A" and "scale-a" count as the same device
			// and get the dialog only once.
			for(String ignore : ignoreDeviceList){
				if(ignore.equalsIgnoreCase(deviceName)) return;

			}
			ignoreDeviceList.add(deviceName);
			showingPairingDialog = true;
			// The dialog is posted through runOnUiThread because Android views and dialogs must be
			// shown from the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogManager.showDialog(MainActivity.this,
							"안내",
							"체중계를 처음 사용 하실 때는 연결이 필요합니다.\n설명서를 보시고 뒷편 버튼을 눌러 연결해 주세요.",
							"확인", null, new DialogBtnClickListener() {
								@Override
								public void OnItemClick(boolean isRight) {
									DialogManager.dismissDialog();
								}
								@Override
								public void OnCancel() {
								}
							});
				}
			});

		}

		@Override
		public void onCompletePairing() {
			isParingMode = true;
			Toast.makeText(getApplicationContext(), "체중계를 등록하였습니다.", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNeedDisconnect(int waitingTime) {
			// Stops scanning now and starts it again after waitingTime milliseconds, posted
			// through AppContext.
			BleManager.getSharedInstance().stopScan();
			AppContext.postDelayed(new Runnable() {
				@Override
				public void run() {
					BleManager.getSharedInstance().startScan();
				}
			}, waitingTime);
		}

	};

	/**
	 * The callback is set before startScan so results reach mBleServiceCallback. This runs after
	 * permissions are settled and again every 5 s from startScanRepeat.
	 */
	private void startBluetooth(){
		BleManager.getSharedInstance().initialize(MainActivity.this);
		BleManager.getSharedInstance().enableBluetooth();
		BleManager.getSharedInstance().setCasBleServiceCallback(mBleServiceCallback);
		BleManager.getSharedInstance().startScan();
	}

	Handler initializeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Sorts readings for upload or local storage. A reading under 30 s old is compared with the
	 * profile weight when logged in. With profile weight 70.0, a reading of 76.0 differs by 6.0 and
	 * goes to invalidList, while 73.0 goes to validList; with no profile weight yet it is valid. A
	 * recent reading with no login lands in neither list. Older readings are always valid. The
	 * profile weight then follows the first valid reading.
	 */
	private void onReceiveScaleData(List<ScaleData> scaleDataList) {
		List<ScaleData> validList = new ArrayList<>(), invalidList = new ArrayList<>();

		for( ScaleData scaleData : scaleDataList) {
			// time stays 0 when the date is missing or cannot be read, so 0 + 30000 lies far in
			// the past and the reading is treated as old, which makes it valid.
			long time = 0;
			try {
				time = scaleData.getDate().getTime();
			} catch (Exception e) {
				Log.d("CAS", Log.getStackTraceString(e));
			}
			// readings from the last 30 seconds are compared against the current weight
			if(time + 30000L > System.currentTimeMillis()) {
				if (UserProfile.getInstance().isLogin()) {
					if (UserProfile.getInstance().getWeight() != 0
							&& Math.abs(UserProfile.getInstance().getWeight() - scaleData.getWeight()) > 5.0) {
						invalidList.add(scaleData);
					} else {
						validList.add(scaleData);
					}
				}
			} else {
				validList.add(scaleData);
			}


		}

		// For example, if the first valid reading is 73.0, the profile weight becomes 73.0; with
		// no valid readings the profile weight is kept.
		if (validList.size() > 0) {
			UserProfile.getInstance().setWeight((float) validList.get(0).getWeight());
		}

		// Only validList goes to the account, and it is what gets stored locally once the retries
		// run out.
		Call<HashMap<String, Object>> call = CasHttpService.getInstance(getApplicationContext()).getService().addWeight(UserProfile.getInstance().getAccountId(), validList);

		// Rejected readings are written locally at once. requestSaveUnknown runs next, so they are
		// part of the unknown-weights upload in this same pass.
		DataBaseManager.insertWeightInfo(getApplicationContext(), invalidList);
		requestSaveScaleData(call, validList, 0);
		requestSaveUnknown();

		// After each batch the main view shows the connection state reported by BleManager.
		if( null != mainFragment ) {
			if( BleManager.getSharedInstance().mConnectionState == BleManager.STATE_CONNECTED) {
				mainFragment.onDeviceConnected();
			}else {
				mainFragment.onDeviceDisconnected();
			}

		}

	}


	/**
	 * Makes at most three attempts, with retry 0, 1 and 2. Each failure or non-successful response
	 * calls this again with retry + 1, and at 3 the list is stored locally with a toast. An empty
	 * list sends nothing and stores nothing.
	 */
	private void requestSaveScaleData(final Call<HashMap<String, Object>> call, final List<ScaleData> scaleDataList, final int retry) {
		Log.d("HTTP", "retry : " + retry);
		Log.v("SAVE",scaleDataList.toString());
		if(scaleDataList.size() > 0) {
			if(retry < 3){
				// A Retrofit Call can run only once, so a copy is made before enqueue for the next
				// attempt to use.
				final Call<HashMap<String, Object>> cloneCall = call.clone();
				call.enqueue(new Callback<HashMap<String, Object>>() {
					@Override
					public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
						// A response with a non-2xx status is retried in the same way as a network
						// failure.
						if(response.isSuccessful()) {
							Log.d("HTTP", "저장 완료");
						} else {
							requestSaveScaleData(cloneCall, scaleDataList, retry + 1);
							Log.d("HTTP","성공 했는데 실패?"+response.toString());
						}
					}

					@Override
					public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
						requestSaveScaleData(cloneCall, scaleDataList, retry + 1);
					}
				});
			} else {
				Toast.makeText(this, "데이터 저장에 실패패하여, '미확인 데이터'에 저장합니다.", Toast.LENGTH_SHORT).show();
				DataBaseManager.insertWeightInfo(getApplicationContext(), scaleDataList);
			}
		}
	}

	/**
	 * Uploads every locally stored reading in one request and deletes the local copies only when
	 * the server answers successfully. On a failure the readings stay for the next call, which is
	 * made from onCreate and from each onReceiveScaleData. A null or empty store sends nothing.
	 */
	private void requestSaveUnknown() {
		List<ScaleData> list = DataBaseManager.getWeightInfo(getApplicationContext());
		if( null != list ) {
			if( list.size() > 0 ) {
				CasHttpService.getInstance(getApplicationContext()).getService().addUnkownWeights(UserProfile.getInstance().getAccountId(), list).enqueue(new Callback<Map<String, Boolean>>() {
					@Override
					public void onResponse(Call<Map<String, Boolean>> call, Response<Map<String, Boolean>> response) {
						if( response.isSuccessful() ) {
							DataBaseManager.deleteAllWeight(getApplicationContext());
						}
					}

					@Override
					public void onFailure(Call<Map<String, Boolean>> call, Throwable t) {

					}
				});
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main, true);
		insertBluetoothWrapper();

		initLayout();
		currentIndex=Constants.TYPE_MAIN;
		AppContext.appRunning(true);

		requestSaveUnknown();
		Log.d("CAS","Profile -"+ UserProfile.getInstance().toString());

		requestUserProfileImage();

		alaramCheck();


	}

	/**
	 * Asks the server only when the profile has no image URL (null or empty). The answer's "image"
	 * value is saved in UserProfile and drawn when the drawer next opens. Any exception while
	 * reading the response, such as a null body, is dropped.
	 */
	private void requestUserProfileImage() {
		String url = UserProfile.getInstance().getProfileURLString();
		if( null == url || url.length() == 0 ) {
			Call<HashMap<String, String>> call = CasHttpService.getInstance(getApplicationContext()).getService().userProfileImage(UserProfile.getInstance().getAccountId());
			call.enqueue(new Callback<HashMap<String, String>>() {

				@Override
				public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
					try{
						if( response.isSuccessful() ) {
							HashMap<String, String> resultMap = response.body();
							UserProfile.getInstance().setProfileURLString(resultMap.get("image"));
						}
					}catch (Exception e){}
				}

				@Override
				public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Marks the app as no longer running, stops scanning and removes a pending back-press
		// reset message.
		super.onDestroy();
		AppContext.appRunning(false);
		BleManager.getSharedInstance().stopScan();
		mHandler.removeMessages(0);
	}

	/**
	 * Finds the drawer's views inside mDrawerLayout, sets their fonts and routes their clicks to
	 * onClick. The drawer listener refreshes the nickname, image and title when the drawer opens
	 * and on every state change.
	 */
	private void initLayout() {
		tvTitle.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));

		// layoutProf is looked up with the same id as layoutWeight, so both fields refer to one
		// view.
		layoutProf = (LinearLayout) mDrawerLayout.findViewById(R.id.layoutWeight);
		layoutWeight = (LinearLayout) mDrawerLayout.findViewById(R.id.layoutWeight);
		layoutSetting = (LinearLayout) mDrawerLayout.findViewById(R.id.layoutSetting);

		layoutMigrate = (LinearLayout) mDrawerLayout.findViewById(R.id.layoutMigrate);
		tvNickName = (TextView) mDrawerLayout.findViewById(R.id.tvNickname);
		ivProfile = (ImageView) mDrawerLayout.findViewById(R.id.ivProfile);
		layoutMyWeight = (LinearLayout) mDrawerLayout.findViewById(R.id.layoutMyWeight);
		ivWeightNew=(ImageView)mDrawerLayout.findViewById(R.id.ivWeightNew);
		ivTimelineNew=(ImageView)mDrawerLayout.findViewById(R.id.ivTimelineNew);

		TextView tvCas = (TextView)mDrawerLayout.findViewById(R.id.tvCAS);
		TextView tvFhc = (TextView)mDrawerLayout.findViewById(R.id.tvFHC);
		TextView tvWeight = (TextView)mDrawerLayout.findViewById(R.id.tvWeight);
		TextView tvFamily = (TextView)mDrawerLayout.findViewById(R.id.tvFamily);
		TextView tvTimeline = (TextView)mDrawerLayout.findViewById(R.id.tvTimeline);
		TextView tvSetting = (TextView)mDrawerLayout.findViewById(R.id.tvSetting);
		TextView tvMyWeight = (TextView)mDrawerLayout.findViewById(R.id.tvMyWeight);
		TextView tvDevelop = (TextView)mDrawerLayout.findViewById(R.id.tvDevelop);

		tvNickName.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
		tvCas.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
		tvFhc.setTypeface(AppContext.getFont(Constants.FONT_LIGHT));
		tvWeight.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
		tvFamily.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
		tvTimeline.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
		tvSetting.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
		tvMyWeight.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
		tvDevelop.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));

		tvNickName.setOnClickListener(this);
		ivProfile.setOnClickListener(this);
		layoutWeight.setOnClickListener(this);
		layoutMigrate.setOnClickListener(this);
		layoutSetting.setOnClickListener(this);
		layoutMyWeight.setOnClickListener(this);

		mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				updateUserProfile();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				// Runs on every drag, settle and idle change, so one open or close can refresh the
				// profile several times.
				updateUserProfile();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if(currentIndex==Constants.TYPE_MAIN) {
			if (!isFinish) {
				Toast.makeText(this, getResources().getString(R.string.finish_title), Toast.LENGTH_SHORT).show();
				isFinish = true;
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				super.onBackPressed();
			}
		} else {
			currentIndex = Constants.TYPE_MAIN;
			fragmentReplace();
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}

	}



	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tvNickname:
			case R.id.ivProfile:
				ActivityManager.getInstance().startRegisterProfile(this,true,UserProfile.getInstance().getAccountId(),false,true,false);
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				break;
			case R.id.ibMenu:
				mDrawerLayout.openDrawer(Gravity.LEFT);
				break;
			case R.id.ibSub:
				AppContext.AnalyticsAction("Click","Scale","Scale_State_Share");
				// Shares the name, last measure date, weight and BMI from the profile singleton;
				// any exception is logged and the click is otherwise ignored.
				try {
					String date = UserProfile.getInstance().getLastMeasureDateString();
					double weight = UserProfile.getInstance().getWeight();
					double bmi = UserProfile.getInstance().getBmi();
					AppContext.shareWeightInfo(this, UserProfile.getInstance().getUsername(), date, weight, bmi);

				}catch(Exception e) {
					Log.d("Share", Log.getStackTraceString(e));

				}
				break;
			case R.id.layoutMigrate:
				startActivity(new Intent(this,MigrateActivity.class));
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				break;
			case R.id.layoutWeight:
				currentIndex = Constants.TYPE_MAIN;
				fragmentReplace();
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				break;
			case R.id.layoutMyWeight:
				if(UserProfile.getInstance().isLogin()) {
					ActivityManager.getInstance().startChart(this,UserProfile.getInstance(),false,
							ChartActivity.CHART_DATA_TYPE.CHART_DATA_TYPE_WEIGHT);
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				}
				break;
			case R.id.layoutSetting:
				currentIndex = Constants.TYPE_SETTING;
				fragmentReplace();
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				break;



		}
	}

	/**
	 * Called from onResume, onMove, back presses and drawer clicks. getFragment runs first and
	 * changes the title and ibSub even when the transaction then fails.
	 */
	public void fragmentReplace(){
		try {
			Fragment nextFrag = getFragment(currentIndex);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.rlayoutFragment, nextFrag);
			ft.commit();
		}catch(Exception e) { // replacement failures are ignored
		}
	}

	/**
	 * Besides choosing the fragment, this sets the title and ibSub for that screen. An index with
	 * no case returns null, and TYPE_MIGRATE leaves ibSub as it was.
	 */
	private Fragment getFragment(int index){
		Fragment fragment = null;
		String nickname = UserProfile.getInstance().getUsername();
		switch (index){
			case Constants.TYPE_MAIN:
				ibSub.setImageResource(R.drawable.btn_share);
				if(null != nickname) tvTitle.setText(nickname + getString(R.string.s_weight));
				else tvTitle.setText("");
				// Each fragment is built once, kept in its field and reused on later switches.
				if(mainFragment == null) mainFragment = MainFragment.newInstance(this, "" ,"");

				// The listener is set again each time the main screen is picked; ibSub is shown
				// only once mainFragment reports a measurement.
				mainFragment.setStatusChangedListener(new StatusChangedListener() {
					@Override
					public void onStatusChanged() {
						if(mainFragment.isMeasured()) {
							ibSub.setVisibility(View.VISIBLE);
						}else {
							ibSub.setVisibility(View.GONE);
						}
					}
				});

				fragment =mainFragment;
				break;

			case Constants.TYPE_CHART:
				ibSub.setVisibility(View.GONE);
				if(null != nickname) tvTitle.setText(nickname + getString(R.string.s_record));
				else tvTitle.setText("");
				if(chartFragment == null) chartFragment = ChartFragment.newInstance("" ,"");
				fragment =chartFragment;
				break;

			case Constants.TYPE_UNIDENFIED:
				ibSub.setVisibility(View.VISIBLE);
				ibSub.setImageResource(R.drawable.btn_change);
				tvTitle.setText(getString(R.string.unidentified_data));
				if(unidentifiedFragment == null) unidentifiedFragment = UnidentifiedFragment.newInstance("" ,"");
				fragment =unidentifiedFragment;
				break;

			case Constants.TYPE_SETTING:
				ibSub.setVisibility(View.GONE);
				tvTitle.setText(getString(R.string.setting));
				if(settingFragment == null) settingFragment = SettingFragment.newInstance();
				fragment =settingFragment;
				break;

			case Constants.TYPE_MIGRATE:
				tvTitle.setText(R.string.migrate);
				if(migrateFragment == null) migrateFragment = MigrateFragment.newInstance();
				fragment =migrateFragment;
				break;
		}

		return fragment;
	}

	@Override
	public void OnItemClick(View v) {
		switch(v.getId()) {
			case R.id.ibChart:
			case R.id.weightTextView:
			case R.id.weightChartButton:
				ActivityManager.getInstance().startChart(this,UserProfile.getInstance(),false,
						ChartActivity.CHART_DATA_TYPE.CHART_DATA_TYPE_WEIGHT);
				break;
			case R.id.bodyFatTextView:
			case R.id.bodyFatButton:
				ActivityManager.getInstance().startChart(this,UserProfile.getInstance(),false,
						ChartActivity.CHART_DATA_TYPE.CHART_DATA_TYPE_FAT_RATIO);
				break;
			case R.id.bodyWaterView:
			case R.id.bodyWaterButton:
				ActivityManager.getInstance().startChart(this,UserProfile.getInstance(),false,
						ChartActivity.CHART_DATA_TYPE.CHART_DATA_TYPE_BODY_WATER);
				break;
			case R.id.muscleMassTextView:
			case R.id.muscleMassButton:
				ActivityManager.getInstance().startChart(this,UserProfile.getInstance(),false,
						ChartActivity.CHART_DATA_TYPE.CHART_DATA_TYPE_MUSCLE_MASS);
				break;
			case R.id.boneWeightTextView:
			case R.id.boneWeightButton:
				ActivityManager.getInstance().startChart(this,UserProfile.getInstance(),false,
						ChartActivity.CHART_DATA_TYPE.CHART_DATA_TYPE_BONE_WEIGHT);
				break;
			case R.id.ibShow:
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				break;
		}
	}

	/**
	 * Shows the username when logged in and the need_login text otherwise. The image is loaded
	 * only for a non-empty URL, cropped into a circle, and the title is rewritten only on the main
	 * screen.
	 */
	private void updateUserProfile() {
		if(UserProfile.getInstance().isLogin()) {
			tvNickName.setText(UserProfile.getInstance().getUsername());
		} else {
			tvNickName.setText(getString(R.string.need_login));
		}

		if( null != UserProfile.getInstance().getProfileURLString() && UserProfile.getInstance().getProfileURLString().length() > 0 ) {
			Glide.with(getApplicationContext()).load(UserProfile.getInstance().getProfileURLString())
					.centerCrop()
					.bitmapTransform(new CircleTransform(getApplicationContext()))
					.into(ivProfile);
		}

		if(currentIndex == Constants.TYPE_MAIN && null != UserProfile.getInstance().getUsername()){
			tvTitle.setText(UserProfile.getInstance().getUsername() + getString(R.string.s_weight));
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		BleManager.getSharedInstance().stopScan();
		mReceiveDataStop();
		stopScanRepeat();
	}

	@Override
	protected void onResume() {
		super.onResume();
		executePNS();
		fragmentReplace();
		scaleDataList = AppContext.getValue(Constants.UNKNOWN_WEIGHTS,false);
		if(mainFragment != null) mainFragment.setUnknownList(scaleDataList);
		startScanRepeat();
	}

	@Override
	public void onMove(int index) {
		currentIndex = index;
		fragmentReplace();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode ) {
			case Constants.RESULT_AFTER_LOGIN:
			case Constants.RESULT_AFTER_JOIN:
				if( resultCode == RESULT_OK ) {
					// Log-in and join results refresh settings only while that screen is showing,
					// and only on RESULT_OK. A profile result refreshes whenever the fragment exists.
					if(currentIndex == Constants.TYPE_SETTING  && null != settingFragment ) {
						settingFragment.refresh();
					}
				}
				break;
			case Constants.RESULT_AFTER_EDIT_FAMLIY_NAME:
				break;
			case Constants.RESULT_AFTER_MANAGE_PROFILE:
				break;
			case Constants.RESULT_AFTER_REGISTER_TIMELINE:
				break;
			case Constants.RESULT_AFTER_REGISTER_PROFILE:
				try {
					if (null != settingFragment) {
						settingFragment.refresh();
					}
				}catch(Exception e) {
					Log.d("Main", Log.getStackTraceString(e));
				}
				break;
			case Constants.RESULT_AFTER_SELECT_GALLERY:
				break;
		}
		Log.d("Permission", requestCode + " , " +resultCode + " , " + data);
	}

	public void executePNS() {

	}

	/**
	 * Works on the UI thread. A reading older than 30 s, or with no readable date (time 0), is
	 * dropped. The profile weight changes only when logged in and within 5.0: with profile weight
	 * 70.0, a reading of 74.5 is taken and 75.5 is not. Unlike onReceiveScaleData, a profile
	 * weight of 0 gets no exception here.
	 */
	private void onGetFirstWeight(final CasWeight weightData) {
		if(weightData != null) {

			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						long time = 0;
						try {
							time = weightData.getDate().getTime();
						} catch (Exception e) {
							Log.d("CAS", Log.getStackTraceString(e));
						}
						// only readings from the last 30 seconds are shown
						if (time + 30000L > System.currentTimeMillis()) {
							if (UserProfile.getInstance().isLogin() && Math.abs(UserProfile.getInstance().getWeight() - weightData.getWeight()) <= 5.0) {
								UserProfile.getInstance().setWeight((float) weightData.getWeight());
							}

							if (mainFragment != null)
								mainFragment.onDataFromWeight(weightData);
						}
					}
				});
			} catch (Exception e) {
				Log.d("CAS", Log.getStackTraceString(e));
			}

		}


	}

	private void insertDb(ScaleData scaleData) {
		DataBaseManager.insertWeightInfo(getApplicationContext(), scaleData);
	}

	/**
	 * Calls startBluetooth now and schedules itself again 5000 ms later. The loop continues while
	 * scanRepeatHandler is non-null, and stopScanRepeat ends it by removing pending runs and
	 * nulling the field.
	 */
	private void startScanRepeat() {
		startBluetooth();
		if(scanRepeatHandler == null) {
			scanRepeatHandler = new Handler();
		}
		scanRepeatHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(scanRepeatHandler != null) {
					startScanRepeat();
				}
			}
		}, 5000L);

	}

	private void stopScanRepeat() {
		if(scanRepeatHandler != null) {
			scanRepeatHandler.removeCallbacksAndMessages(null);
			scanRepeatHandler = null;
		}
	}

	/**
	 * Matched in onRequestPermissionsResult to recognise this screen's Bluetooth and location
	 * request.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

	/**
	 * Runtime checks apply only above API 22; older devices start Bluetooth at once. Missing
	 * permissions with no rationale to show are named in a dialog, and the request is made when
	 * that dialog is cancelled. If every missing one has a rationale, the request is made
	 * directly, and with none missing Bluetooth starts.
	 */
	private void insertBluetoothWrapper() {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			List<String> notPermission = new ArrayList<String>();
			final List<String> permissions = new ArrayList<String>();


			if (!addPermission(permissions, Manifest.permission.BLUETOOTH)) {
				notPermission.add("블루투쓰");
			}

			if (!addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION)) {
				notPermission.add("위치기반 서비스.");
			}

			if (permissions.size() > 0) {
				if(notPermission.size() > 0) {
					// For two missing permissions the names are joined with ", " after the prefix.
					String msg = "다음 권한이 필요합니다 : " + notPermission.get(0);
					for (int i = 1; i < notPermission.size(); i++) {
						msg += ", " + notPermission.get(i);
					}

					DialogManager.showDialog(this, "안내", msg, "확인", null, new DialogBtnClickListener() {
						@Override
						public void OnItemClick(boolean isRight) {
							DialogManager.dismissDialog();
						}

						@Override
						public void OnCancel() {
							// Every dismiss ends here, also when another dialog replaces this one.
							requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
						}
					});

					return;

				} else {
					requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
					Log.d("CAS", "퍼미션 요청 : " + permissions.toString());
					return;
				}

			} else {
				Log.d("CAS", "모든 권한 있음");
				startBluetooth();
				return;
			}
		} else {
			startBluetooth();
		}
	}

	/**
	 * Builds a plain dialog whose OK button calls okListener and whose Cancel button only closes
	 * it.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	@TargetApi(23)
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Log.d("Permission", requestCode + " " +permissions.toString() +" "+grantResults.toString());
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Initial
				perms.put(Manifest.permission.BLUETOOTH, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.BLUETOOTH_ADMIN, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				// Fill with results
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				if (perms.get(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
					// All Permissions Granted
					if( !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ) {
						Toast.makeText(this, "블루투쓰가 지원되지 않습니다.", Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
					startBluetooth();
				} else {
					// Permission Denied: asked again only at the next start of this screen.
					Toast.makeText(this, "필요한 권한이 허가되지 않았습니다.", Toast.LENGTH_SHORT).show();
				}
			}
			// This request code returns here, so the insertBluetoothWrapper call below runs only
			// after the default branch.
			return;
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
		// Runs after the results of other request codes, so any permission still missing is asked
		// for again.
		insertBluetoothWrapper();
	}

	/**
	 * When the weight reminder is on and its stored time has passed, that time of day is moved to
	 * today plus one day, then saved and scheduled. For example, a time of 08:00 stored three days
	 * ago becomes 08:00 tomorrow. A stored time still in the future is left alone.
	 */
	private void alaramCheck() {

		if( AppContext.getAppPref().getBoolean("notice_weight", false)) {
			if (AppContext.getAppPref().getLong("notice_weight_time", AppContext.getDefaultTime()) < System.currentTimeMillis() - 500) {
				Calendar alarmCalendar = Calendar.getInstance();
				alarmCalendar.setTimeInMillis(AppContext.getAppPref().getLong("notice_weight_time", AppContext.getDefaultTime()));
				alarmCalendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
				alarmCalendar.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
				alarmCalendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				alarmCalendar.add(Calendar.DAY_OF_MONTH, 1);
				AppContext.putPref("notice_weight_time", alarmCalendar.getTimeInMillis());
				AppContext.setAlarm(this, alarmCalendar.getTimeInMillis());
			}
		}

	}

}
