/*
 * Registers or edits the current user's profile, starting from the shared UserProfile singleton.
 * initLayout prefills the form when a profile already exists, and the user sets nickname, height,
 * gender, a birthday from a spinner date dialog and, optionally, a gallery photo. Save validates
 * the form and sends the fields to the server. After a successful save the singleton is updated;
 * if a photo was picked and resized, its file is uploaded in a second request, and either path
 * ends by starting the main screen. filePath and selectedGender carry state from the picker
 * callbacks to the save step, and storage permission is requested before the gallery opens.
 */
package com.fentaro.blescaleintegral.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.adapter.CommonSpinnerAdapter;
import com.fentaro.blescaleintegral.common.ActivityManager;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.fentaro.blescaleintegral.image.CircleTransform;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerActivity;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.listener.ResizeResultListener;
import com.fentaro.blescaleintegral.transfer.BundleField;
import com.fentaro.blescaleintegral.transfer.BundleMapper;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.ixtevio.http.CasHttpService;
import com.ixtevio.model.UserProfile;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterProfileActivity extends CycleControllerActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	@DeclareView(id= R.id.tvTitle) TextView tvTitle;
	@DeclareView(id= R.id.tvNickname) TextView tvNickname;
	@DeclareView(id= R.id.etNickname) EditText etNickname;
	
	@DeclareView(id= R.id.tvBirth) TextView tvBirth;
	@DeclareView(id= R.id.tvBirthday) TextView tvBirthday;
	
	@DeclareView(id= R.id.tvGender) TextView tvGender;
	@DeclareView(id= R.id.spinGender) Spinner spinGender;
	
	@DeclareView(id= R.id.tvHeight) TextView tvHeight;
	@DeclareView(id= R.id.etHeight) EditText etHeight;
	
	@DeclareView(id = R.id.ibBack, click="this") ImageButton ibBack;
	@DeclareView(id= R.id.btnSave, click="this") Button btnSave;
	
	@DeclareView(id= R.id.rlayoutImage, click="this") RelativeLayout rlayoutImage;
	@DeclareView(id= R.id.ivThumb) ImageView ivThumb;

	/**
	 * Filled from the launching intent in onCreate; when backable is true the back button is
	 * shown, otherwise it is hidden.
	 */
	@BundleField public boolean backable = false;
	@BundleField public String profile_id = "";
	@BundleField public boolean forced = false;
	@BundleField public boolean enablePrivate = true;
	
	/**
	 * Path of the resized gallery image set in onActivityResult; while empty, saving skips the
	 * image upload.
	 */
	private String filePath = "";
	/**
	 * Spinner index of the chosen gender, 0 for the first entry (men) and 1 for the second
	 * (women); it is sent to the server and stored in UserProfile as that index.
	 */
	private int selectedGender = 0;
	/**
	 * Request code that ties the storage permission request to its answer in
	 * onRequestPermissionsResult.
	 */
	private final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 99;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_half_to_left);
		setContentView(R.layout.activity_register_profile, true);

		// Intent extras must be mapped before initLayout, because initLayout reads backable.
		BundleMapper.fromIntent(this, getIntent());
		initLayout();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppContext.AnalyticsAction("Page", "Family", "Family_Profile_Setting");
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.appear_half_from_left, R.anim.disappear_to_right);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the birthday held in the UserProfile singleton, not the text currently shown in
		// tvBirthday.
		outState.putString("date", UserProfile.getInstance().getBirthday());
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("ResourceType")
	private void initLayout() {
		Typeface regularFont = AppContext.getFont(Constants.FONT_REGULAR);

		tvNickname.setTypeface(regularFont);
		etNickname.setTypeface(regularFont);
		tvBirth.setTypeface(regularFont);
		tvGender.setTypeface(regularFont);
		tvHeight.setTypeface(regularFont);
		btnSave.setTypeface(regularFont);
		tvTitle.setTypeface(regularFont);
		tvBirthday.setTypeface(regularFont);
		etHeight.setTypeface(regularFont);
		etNickname.setTypeface(regularFont);

		if (backable) {
			ibBack.setVisibility(View.VISIBLE);
		}
		else {
			ibBack.setVisibility(View.GONE);
		}

		tvBirthday.setOnClickListener(this);
		// The entries come from getGenderArray, so a spinner position is directly the value kept
		// in selectedGender.
		CommonSpinnerAdapter spinnerAdapter = new CommonSpinnerAdapter(this, android.R.layout.simple_spinner_item, getGenderArray(), -1);
		spinGender.setAdapter(spinnerAdapter);
		spinGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedGender = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// A profile that still needs setting up leaves the form blank; otherwise every field is
		// prefilled from the singleton, so an edit starts from the current values.
		if (UserProfile.getInstance().needSetProfile()) {
			tvTitle.setText(getString(R.string.register_profile));
		}
		else {
			tvTitle.setText(getString(R.string.edit_profile));
			etNickname.setText(UserProfile.getInstance().getUsername());

			// Float.toString shows 172.5 as "172.5" and 170 as "170.0"; profileRegister parses
			// this text back with Double.parseDouble.
			etHeight.setText(Float.toString(UserProfile.getInstance().getHeight()));

			selectedGender = UserProfile.getInstance().getGender();
			// The stored gender is used directly as a spinner position, matching the men/women
			// order of getGenderArray.
			spinGender.setSelection(selectedGender);

			String birthday = UserProfile.getInstance().getBirthday();
			tvBirthday.setText(birthday);

			// Only a non-empty birthday turns the text black; otherwise tvBirthday keeps its
			// layout color until onDateSet sets a date.
			if (birthday != null && birthday.length() != 0) {
				tvBirthday.setTextColor(getResources().getColor(R.color.black));
			}

			// An image load error is only logged, so the rest of the form is still shown.
			try {
				Log.d("Profile", "이미지 URL " + UserProfile.getInstance().getProfileURLString());
				Glide.with(this).load(UserProfile.getInstance().getProfileURLString()).centerCrop()
					.bitmapTransform(new CircleTransform(this))
					.into(ivThumb);
			}
			catch (Exception e) {
				Log.d("Profile", Log.getStackTraceString(e));
			}

			Log.d("Profile", "생일 + " + UserProfile.getInstance().getBirthday());
		}
	}

	private String [] getGenderArray() {
		return new String[] {
			getString(R.string.men),
			getString(R.string.women)
		};
	}

	/**
	 * Returns the message of the first rule that fails, or null when all pass. The birthday
	 * checked is the text in tvBirthday, not the birthday argument, and it must parse as
	 * yyyy-MM-dd, so an empty field gives the birth error. An empty nickname or a height of 0 or
	 * less also fails; for example, height text "abc" leaves height at 0 in profileRegister and
	 * gives the height error.
	 */
	@SuppressWarnings("unused")
	private String validationCheck(String profileName, String birthday, double height) {
		if (profileName != null && profileName.length() <= 0) {
			return getString(R.string.error_nickname_register_profile);
		}
		String birthdayString = tvBirthday.getText().toString();
		if (birthdayString != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				sdf.parse(birthdayString);
			}
			catch (Exception e) {
				Log.d("DatePicker", Log.getStackTraceString(e));
				return getString(R.string.error_birth_register_profile);
			}
		}
		if (height <= 0) {
			return getString(R.string.error_height_register_profile);
		}

		return null;
	}

	private void profileRegister() {
		String profileName = etNickname.getText().toString();
		String birthday = tvBirthday.getText().toString();
		// Stays 0 when the text is empty or not a number, and validationCheck then rejects it.
		double height = 0;
		try {
			Log.d("Height", etHeight.getText().toString());
			height = Double.parseDouble(etHeight.getText().toString());
		}
		catch (Exception e) {
			Log.d("Profile", Log.getStackTraceString(e));
		}
		// These final copies let the asynchronous callback store exactly the values that were
		// sent.
		final double finalHeight = height;
		int gender = selectedGender;
		String errorMessage = validationCheck(profileName, birthday, height);

		if (errorMessage != null) {
			DialogManager.showDialog(this, 
									 "안내", 
									 errorMessage,
									 "확인",
									 null,
									 new DialogBtnClickListener() {
										@Override
										public void OnItemClick(boolean ok) {
											DialogManager.dismissDialog();
										}

										@Override
										public void OnCancel() {}
			});
		}
		else {
			final String nickName = profileName;
			final String birthdayValue = birthday;
			DialogManager.showProgress(this, "저장 중...");
			// The progress dialog stays up until a callback hides it. The request carries the
			// account id, the nickname, the birthday text, the gender index and the height.
			Call<HashMap<String, Object>> service = CasHttpService.getInstance(getApplicationContext()).getService().updateUperProfile(UserProfile.getInstance().getAccountId(), profileName, birthday, gender, height);
			service.enqueue(new Callback<HashMap<String, Object>>() {
				@Override
				public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
					DialogManager.hideProgress();
					if (response.isSuccessful()) {
						// The singleton changes only after the server accepts the update, so a
						// rejected save leaves local values as they were. Gender is read from
						// selectedGender when the response arrives, not from the gender that was
						// sent.
						UserProfile.getInstance().setUsername(nickName);
						UserProfile.getInstance().setBirthday(birthdayValue);
						UserProfile.getInstance().setHeight((float)finalHeight);
						UserProfile.getInstance().setGender(selectedGender);

						// With a new photo, the upload request runs next and its callback opens
						// the main screen; without one, the confirmation dialog's button does it.
						if (filePath != null && filePath.length() != 0) {
							requestUploadProfileImage();
						}
						else {
							DialogManager.showDialog(RegisterProfileActivity.this, "안내", "프로필을 저장했습니다.", "확인", null, new DialogBtnClickListener() {
								@Override
								public void OnItemClick(boolean ok) {
									DialogManager.dismissDialog();
									ActivityManager.getInstance().startMain(RegisterProfileActivity.this, true);
								}

								@Override
								public void OnCancel() {}
							});
						}
					}
					else {
						DialogManager.showDialog(RegisterProfileActivity.this, "실패", "프로필 저장에 실패했습니다. 잠시 후 다시 시도해주세요.", "확인", null, new DialogBtnClickListener() {
							@Override
							public void OnItemClick(boolean ok) {
								DialogManager.dismissDialog();
							}

							@Override
							public void OnCancel() {}
						});
					}
				}

				@Override
				public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
					// A network failure only removes the progress dialog and leaves the form in
					// place for another try.
					DialogManager.hideProgress();
				}
			});
		}
	}

	/**
	 * Sends the resized image at filePath as the multipart part "image", replacing "jpeg" in the
	 * file name with "jpg", so photo.jpeg is sent as photo.jpg. On success, the server's "image"
	 * entry becomes the profile URL before the main screen starts.
	 */
	private void requestUploadProfileImage() {
		File file = new File(filePath);

		RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

		MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName().replace("jpeg", "jpg"), requestFile);

		CasHttpService
		.getInstance(getApplicationContext())
		.getService()
		.uploadProfileImage(UserProfile.getInstance().getAccountId(), body)
		.enqueue(new Callback<Map<String, String>>() {
			@Override
			public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
				DialogManager.hideProgress();
				if (response.isSuccessful()) {
					Log.d("Profile Response", response.body().toString());
					UserProfile.getInstance().setProfileURLString(response.body().get("image"));
					ActivityManager.getInstance().startMain(RegisterProfileActivity.this, true);
				}
				else {
					DialogManager.showDialog(RegisterProfileActivity.this, "안내", "이미지 등록에 실패했습니다. 다시 시도해 주십시요.", "확인", null, new DialogBtnClickListener() {
						@Override
						public void OnItemClick(boolean ok) {
							DialogManager.dismissDialog();
						}

						@Override
						public void OnCancel() {}
					});
				}
			}

			@Override
			public void onFailure(Call<Map<String, String>> call, Throwable t) {
				DialogManager.hideProgress();
				DialogManager.dismissDialog();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finishActivity(false);
	}

	/**
	 * Sets RESULT_OK for true and RESULT_CANCELED for false before closing; both back paths here
	 * pass false.
	 */
	private void finishActivity(boolean result) {
		if (result) {
			setResult(RESULT_OK);
		}
		else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	@Override
	public void onClick(View v) {
		Log.d("RPF", "OnClick view : " + v.toString());
		switch (v.getId()) {
			case R.id.ibBack:
				finishActivity(false);
				break;
			case R.id.rlayoutImage:
				// The gallery opens only once read-storage permission is held; otherwise the flow
				// continues in onRequestPermissionsResult after the user answers.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestReadStoragePermission();
				}
				else {
					ActivityManager.getInstance().getPicture(this);
				}
				break;
			case R.id.btnSave:
				profileRegister();
				break;
			// Falls through into default, which only breaks.
			case R.id.tvBirthday:
				onBirthdayClick();
			default:
				break;
		}
	}

	private void requestReadStoragePermission() {
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// Both branches request the same permission; when the system says a rationale is due,
			// a toast explains the need first.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				Toast.makeText(getApplicationContext(), "외부 저장장치 읽기 권한이 필요합니다.", Toast.LENGTH_SHORT).show();

				ActivityCompat.requestPermissions(this,
												  new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 
												  MY_PERMISSIONS_REQUEST_READ_STORAGE);
			}
			else {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
												  new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
												  MY_PERMISSIONS_REQUEST_READ_STORAGE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[],
										   int[] grantResults) {
		switch (requestCode) {
			// An empty result array means the request was cancelled, and it is handled the same as
			// a denial.
			case MY_PERMISSIONS_REQUEST_READ_STORAGE:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// On a grant the gallery opens at once, as the original tap would have done.
					ActivityManager.getInstance().getPicture(this);
				}
				else {
					DialogManager.showDialog(this, "안내", "저장공간 읽기 권한이 있어야 프로필 이미지를 변경 할 수 있습니다.", "확인", null, new DialogBtnClickListener() {

						@Override
						public void OnItemClick(boolean ok) {
							Log.d("Profile", "권환 실패 후 확인 버튼");
							DialogManager.dismissDialog();
						}

						@Override
						public void OnCancel() {
							Log.d("Profile", "권환 실패 후 취소 버튼");
						}
					});

				}
				return;
		}
	}

	private void onBirthdayClick() {
		// Today's year, month and day are read before the calendar moves to the shown birthday.
		// This keeps maxDate at today, while the dialog opens on the current birthday, or on today
		// if the text does not parse.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		String birthdayString = tvBirthday.getText().toString();
		if (birthdayString != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				calendar.setTimeInMillis(sdf.parse(birthdayString).getTime());
			}
			catch (Exception e) {
				Log.d("DatePicker", Log.getStackTraceString(e));
			}
		}

		if (!isFinishing()) {
			// Dates before 1850-01-01 or after today cannot be picked; months here use Calendar's
			// 0-based numbering.
			SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
			.context(RegisterProfileActivity.this)
			.callback(RegisterProfileActivity.this)
			.spinnerTheme(R.style.NumberPickerStyle)
			.showTitle(true)
			.showDaySpinner(true)
			.defaultDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
			.maxDate(year, month, day)
			.minDate(1850, 0, 1);

			DatePickerDialog dialog = builder.build();
			dialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Result of the gallery picker; AppContext resizes the picked image and reports the
			// output path asynchronously through the listener.
			case Constants.RESULT_AFTER_SELECT_GALLERY:
				Log.d("Profile", "RESULT_AFTER_SELECT_GALLERY , result code : " + resultCode);
				if (resultCode == RESULT_OK) {
					Log.d("Profile", data.getData().toString());
					AppContext.getImagePathFromData(this, 
													data.getData(),
													new ResizeResultListener() {

														@Override
														public void onResult(boolean isSuccess, String resultPath) {
															Log.d("Profile", "resize : " + (isSuccess ? "성공" : "실패 ") + ", path : " + resultPath);
															if (isSuccess) {
																// filePath changes only on a successful resize, so a
																// failed resize keeps any earlier choice.
																filePath = resultPath;
																if (filePath != null && filePath.length() > 0) {
																	Log.d("TAG", "Result image path: " + filePath);

																	Glide.with(RegisterProfileActivity.this).load("file://" + filePath).centerCrop()
																		.bitmapTransform(new CircleTransform(RegisterProfileActivity.this))
																		.into(ivThumb);
																}
															}
														}
													});
				}	
				break;
			default:
				break;
		}
	}

	/**
	 * The picker's month is 0-based, so it is shifted by one: 1990, 0, 5 becomes "1990-01-05".
	 * This is the yyyy-MM-dd format that validationCheck and onBirthdayClick parse.
	 */
	@Override
	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
		Log.d("DatePicker", view.toString() + " " + selectedYear + "-" + selectedMonth + "-" + selectedDay);
		tvBirthday.setTextColor(getResources().getColor(R.color.black));
		tvBirthday.setText(String.format("%04d-%02d-%02d", selectedYear, selectedMonth + 1, selectedDay));
	}
}
