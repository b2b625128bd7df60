package com.fentaro.blescaleintegral.common;

import android.app.Activity;
import android.content.Intent;

import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.activity.BMIInfoActivity;
import com.fentaro.blescaleintegral.activity.CSActivity;
import com.fentaro.blescaleintegral.activity.ChangePasswordActivity;
import com.fentaro.blescaleintegral.activity.ChartActivity;
import com.fentaro.blescaleintegral.activity.FindIDActivity;
import com.fentaro.blescaleintegral.activity.FindPWActivity;
import com.fentaro.blescaleintegral.activity.ImageNoticeActivity;
import com.fentaro.blescaleintegral.activity.JoinActivity;
import com.fentaro.blescaleintegral.activity.LoginActivity;
import com.fentaro.blescaleintegral.activity.MainActivity;
import com.fentaro.blescaleintegral.activity.RegisterProfileActivity;
import com.fentaro.blescaleintegral.activity.TitleWebViewActivity;
import com.fentaro.blescaleintegral.activity.TutorialActivity;
import com.fentaro.blescaleintegral.activity.UnidentifiedActivity;
import com.fentaro.blescaleintegral.admin.AdminActivity;
import com.ixtevio.model.ScaleData;
import com.ixtevio.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 관리를 한곳에 모아둔 Class.
 */
public class ActivityManager {
  private static ActivityManager ourInstance = new ActivityManager();

  public static ActivityManager getInstance() {
    return ourInstance;
  }

  private ActivityManager() {
  }

  /**
   * MainActivity 호출.
   * @param activity 호출 Activity.
   * @param finish 해당 Activity를 종료할지 여부.
   */
  public void startMain(Activity activity, boolean finish) {
    activity.startActivity(new Intent(activity, MainActivity.class));
    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    if (finish) {
      activity.finish();
    }
  }

  /**
   * FindIDActivity 호출.
   * @param activity 호출 Activity.
   * @param finish 해당 Activity를 종료할지 여부.
   */
  public void startFindID(Activity activity, boolean finish) {
    activity.startActivity(new Intent(activity, FindIDActivity.class));
    if (finish) {
      activity.finish();
    }
  }

  /**
   * FindPWActivity 호출.
   * @param activity 호출 Activity.
   * @param finish 해당 Activity를 종료할지 여부.
   */
  public void startFindPW(Activity activity, boolean finish) {
    activity.startActivity(new Intent(activity, FindPWActivity.class));
    if (finish) {
      activity.finish();
    }
  }

  /**
   * UnidentifiedActivity 호출.
   * @param activity 호출 Activity.
   * @param weights 전달할 체중 데이터.
   * @param finish 해당 Activity를 종료할지 여부
   */
  public void startUnidenfied(Activity activity, List<ScaleData> weights, boolean finish) {
    if (weights == null) {
      weights = new ArrayList<>();
    }
    Intent intent = new Intent(activity, UnidentifiedActivity.class);
    intent.putExtra(Constants.PARAM_WEIGHT, weights.toArray());
    activity.startActivity(intent);
    if (finish) {
      activity.finish();
    }
  }

  /**
   * UnidentifiedActivity 호출.
   * @param activity 호출 Activity.
   * @param finish 해당 Activity를 종료할지 여부
   */
  public void startUnidenfied(Activity activity, boolean finish) {
    activity.startActivity(new Intent(activity, UnidentifiedActivity.class));
    if (finish) {
      activity.finish();
    }
  }

  /**
   * ChartActivity 호출.
   * @param activity 호출 Activity.
   * @param userProfile Username을 Nickname값으로 사용함.
   * @param finish 해당 Activity를 종료할지 여부.
   */
  public void startChart(Activity activity, UserProfile userProfile, boolean finish, ChartActivity.CHART_DATA_TYPE type) {
    Intent intent = new Intent(activity, ChartActivity.class);
    intent.putExtra(Constants.PARAM_NICKNAME, userProfile.getUsername());
    intent.putExtra(Constants.PARAM_CHART_TYPE, type.ordinal());
    activity.startActivity(intent);
    if (finish) {
      activity.finish();
    }
  }

  /**
   * TitleWebViewActivity 호출.
   * @param activity 호출 Activity.
   * @param title Activity 상단 Title.
   * @param url 호출 URL
   * @param finish 해당 Activity를 종료할지 여부.
   */
  public void startTitleWebView(Activity activity, String title, String url, boolean finish) {
    Intent intent = new Intent(activity, TitleWebViewActivity.class);
    intent.putExtra(Constants.PARAM_TITLE, title);
    intent.putExtra(Constants.PARAM_URL, url);
    activity.startActivity(intent);
    if (finish) {
      activity.finish();
    }
  }

  /**
   * Login Activity 호출.
   * @param activity 호출 Activity
   * @param hasProfile 프로파일 보유 여부.
   * @param name 사용하지 않음.
   * @param backable 뒤로가기 가능 여부
   * @param finish 해당 Activity를 종료할지 여부
   */
  public void startLogin(Activity activity, boolean hasProfile, String name, boolean backable, boolean finish) {
    Intent intent = new Intent(activity, LoginActivity.class);
    intent.putExtra(Constants.PARAM_HAS_PROFILE, hasProfile);
    intent.putExtra(Constants.PARAM_BACKABLE, backable);
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_LOGIN);
    if (finish) {
      activity.finish();
    }
  }

  /**
   * Join Activity 호출.
   * @param activity 호출 Activity.
   * @param hasProfile 프로파일 보유 여부.
   * @param name 사용하지 않음.
   * @param backable 뒤로가기 가능 여부.
   * @param finish Activity 종료 여부.
   */
  public void startJoin(Activity activity, boolean hasProfile, String name, boolean backable, boolean finish) {
    Intent intent = new Intent(activity, JoinActivity.class);
    intent.putExtra(Constants.PARAM_HAS_PROFILE, hasProfile);
    intent.putExtra(Constants.PARAM_BACKABLE, backable);
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_JOIN);
    if (finish) {
      activity.finish();
    }
  }

  /**
   * RegisterProfileActivity 호출.
   * @param activity 호출 Activity.
   * @param backable 이전 화면으로 이동 가능 여부.
   * @param name 사용하지 않음.
   * @param forced Back 이동시 Main으로 이동.
   * @param addable 사용하지 않음.
   * @param finish 현재 화면 종료 여부.
   */
  public void startRegisterProfile(Activity activity, boolean backable, String name, boolean forced, boolean addable, boolean finish) {
    Intent intent = new Intent(activity, RegisterProfileActivity.class);
    intent.putExtra(Constants.PARAM_BACKABLE, backable);
    intent.putExtra(Constants.PARAM_FORCED, forced);
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_REGISTER_PROFILE);
    if (finish) {
      activity.finish();
    }
  }

  /**
   * BMIInfoActivity 호출.
   * @param activity 호출 Activity.
   * @param finish 현재 화면 종료 여부.
   */
  public void startBMIInfo(Activity activity, boolean finish) {
    activity.startActivity(new Intent(activity, BMIInfoActivity.class));
    if (finish) {
      activity.finish();
    }
  }

  /**
   * Gallery Activity 호출.
   * @param activity 호출 Activity.
   */
  public void getPicture(Activity activity) {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    activity.startActivityForResult(intent, Constants.RESULT_AFTER_SELECT_GALLERY);
  }

  /**
   * ChangePassword Activity 호출.
   * @param activity 호출 Activity.
   * @param finish 현재 화면 종료 여부.
   */
  public void startChangePassword(Activity activity, boolean finish) {
    activity.startActivity(new Intent(activity, ChangePasswordActivity.class));
    if (finish) {
      activity.finish();
    }
  }

  /**
   * CSActivity 호출.
   * @param activity 호출 Activity.
   * @param finish 현재 화면 종료 여부.
   */
  public void startCustomerCenter(Activity activity, boolean finish) {
    activity.startActivity(new Intent(activity, CSActivity.class));
    if (finish) {
      activity.finish();
    }
  }

  /**
   * 관리자페이지 호출.
   * @param activity 호출 Activity.
   * @param finish 현재 화면 종료 여부.
   */
  public void startAdmin(Activity activity, boolean finish) {
    activity.startActivity(new Intent(activity, AdminActivity.class));
    if (finish) {
      activity.finish();
    }
  }

  /**
   * Image Notice Activity 실행.
   * @param activity 호출 Activity.
   * @param url 이미지 URL 주소.
   * @param landing 공지사항 URL 랜딩 주소.
   * @param finish 현재 화면 종료 여부.
   */
  public void startImageNotice(Activity activity, String url, String landing, boolean finish) {
    Intent intent = new Intent(activity, ImageNoticeActivity.class);
    intent.putExtra(Constants.PARAM_IMG_URL, url);
    intent.putExtra(Constants.PARAM_LANDING_URL, landing);
    activity.startActivity(intent);
    if (finish) {
      activity.finish();
    }
  }

  /**
   * Tutorial Activity 실행.
   * @param activity 호출 Activity.
   * @param finish 현재 화면 종료 여부.
   */
  public void startTutorial(Activity activity, boolean finish) {
    activity.startActivityForResult(new Intent(activity, TutorialActivity.class), Constants.RESULT_AFTER_TUTORIAL);
    if (finish) {
      activity.finish();
    }
  }
}
