/*
 * Gathers the app's shared constants in one static class: server domains and the switch between
 * them, request codes for startActivityForResult, screen-type codes, Intent extra and request
 * parameter keys, preference keys, JSON field names, tracking strings, and small code values for
 * gender, flags and fonts. Callers such as ActivityManager and AlarmReceiver read these fields
 * directly, so a changed string quietly points them at a different extra, preference entry or
 * field.
 */
package com.fentaro.blescaleintegral.common;

/**
 * 상수 관리를 위해 모아둔 Class.
 */
public class Constants {
  //서버 및 디버깅 정의
  public static boolean DEVELOPER;
  /**
   * Not final and with no initializer, so it starts false; code that assigns it changes the domain
   * that getDomainUrl returns from then on.
   */
  public static boolean DEV_API;
  public static final String DEV_DEFAULT_DOMAIN = "http://dev.weighthub.example";
  public static final String DEFAULT_DOMAIN = "http://api.weighthub.example";
  public static final String PRODUCT_URL = "http://www.weighthub.example/";

  /**
   * Reads DEV_API on every call, so it follows later changes to the flag. TERMS_URL below makes
   * the same choice in its initializer, which runs once at class initialization, before any
   * outside code can assign DEV_API, so it keeps the DEFAULT_DOMAIN base whatever DEV_API becomes
   * later.
   */
  public static String getDomainUrl(){
    return Constants.DEV_API ? Constants.DEV_DEFAULT_DOMAIN : Constants.DEFAULT_DOMAIN;
  }
  /*
   * 결과값 코드.
   */
  public final static String JSON_SUCCESS = "0";

  /*
   * Intent 수신 결과값.
   */
  public final static int RESULT_AFTER_SELECT_PROFILE = 500;
  /**
   * Request codes run from 500 to 509, each distinct, so a returning result can be told apart by
   * its code; ActivityManager uses 501, 502, 506, 507 and 508 for gallery, profile registration,
   * join, login and tutorial.
   */
  public final static int RESULT_AFTER_SELECT_GALLERY = 501;
  public final static int RESULT_AFTER_REGISTER_PROFILE = 502;
  public final static int RESULT_AFTER_REGISTER_TIMELINE = 503;
  public final static int RESULT_AFTER_MANAGE_PROFILE = 504;
  public final static int RESULT_AFTER_EDIT_FAMLIY_NAME = 505;
  public final static int RESULT_AFTER_JOIN = 506;
  public final static int RESULT_AFTER_LOGIN = 507;
  public final static int RESULT_AFTER_TUTORIAL = 508;
  public final static int RESULT_NEED_MAIN_FRAGMENT = 509;

  /*
   * MainActivity Fragement 결정값.
   */
  public final static int     TYPE_MAIN         = 200;
  /**
   * Screen-type codes use their own 200 range, apart from the 500 request codes; the values are
   * 200 to 204, then 207 and 208, so a new type needs a value not already taken.
   */
  public final static int     TYPE_CHART        = 201;
  public final static int     TYPE_UNIDENFIED   = 202;
  public final static int     TYPE_FAMILY       = 203;
  public final static int     TYPE_TIMELINE     = 204;
  public final static int     TYPE_SETTING      = 207;
  public final static int     TYPE_MIGRATE      = 208;

  // Intent & parameter data
  public final static String SCHEME_DATA      = "scheme_data";

  /**
   * Keys for Intent extras and request parameters; sender and receiver must use the same constant,
   * e.g. ActivityManager puts the weight array under PARAM_WEIGHT when starting
   * UnidentifiedActivity.
   */
  public final static String PARAM_PROFILE    = "profile";
  public final static String PARAM_GENDER     = "gender";
  public final static String PARAM_NICKNAME   = "nickname";
  public final static String PARAM_BIRTH      = "birth";
  public final static String PARAM_HEIGHT     = "height";
  public final static String PARAM_WEIGHT     = "weight";
  /**
   * PARAM_HAS_PROFILE and PARAM_BACKABLE carry booleans for the login and join screens;
   * PARAM_FORCED does the same for profile registration together with PARAM_BACKABLE.
   */
  public final static String PARAM_HAS_PROFILE   = "hasProfile";
  public final static String PARAM_NEW_PASSWORD   = "new_passwd";
  public final static String PARAM_PASSWORD   = "passwd";
  public final static String PARAM_MESSAGE    = "msg";
  public final static String PARAM_DATE       = "date";
  public final static String PARAM_TYPE       = "type";
  public final static String PARAM_SEQ        = "seq";
  public final static String PARAM_UFILE      = "ufile";
  public final static String PARAM_MY_PROFILE = "my_profile";
  public final static String PARAM_STATE      = "state";
  public final static String PARAM_EMAIL      = "email";
  public final static String PARAM_DEVICE_ID  = "device_id";
  public final static String PARAM_OS         = "os";
  public final static String PARAM_OS_VERSION = "os_version";
  public final static String PARAM_MODEL      = "model";
  public final static String PARAM_VERSION    = "version";
  public final static String PARAM_TOKEN      = "token";
  public final static String PARAM_PNS_TYPE   = "pns_type";
  public final static String PARAM_PNS_LANDING   = "pns_landing";
  public final static String PARAM_PNS_ENABLE   = "pns_enable";
  public final static String PARAM_ID         = "id";
  public final static String PARAM_BMI         = "bmi";
  public final static String PARAM_USER_ID    = "userId";
  public final static String PARAM_USER_NAME  = "userName";
  public final static String PARAM_URL        = "url";
  public final static String PARAM_IMG_URL    = "imgUrl";
  public final static String PARAM_LANDING_URL = "landingUrl";
  public final static String PARAM_SELECT_DATE    = "select_date";
  public final static String PARAM_WEIGHT_DATE    = "weight_date";
  public final static String PARAM_WEIGHT_CDATE    = "weight_click_date";
  /**
   * ActivityManager stores the ordinal of a ChartActivity.CHART_DATA_TYPE under this key, so
   * reordering that enum changes which type a passed number means.
   */
  public final static String PARAM_CHART_TYPE = "chartType";
  public final static String PARAM_WEIGHT_INFO = "weight_info";

  public final static String PARAM_CHK_NOTICE    = "weight_chk_notice";
  public final static String PARAM_NOTICE_TIME    = "weight_notice_time";

  public final static String PARAM_REG_PROF_NO = "reg_profile_id";

  public final static String PARAM_PAGE           = "page";
  public final static String PARAM_TITLE          = "title";

  public final static String PARAM_BACKABLE          = "backable";
  public final static String PARAM_FORCED          = "forced";
  public final static String PARAM_ADDABLE          = "addable";
  public final static String PARAM_PRE_NAME = "preName";

  /*
   * Prefernece에 저장할 정보들
   */
  public final static String PREF_DEVICE_ID   = "pref_device_id";
  public final static String PREF_FAMILY_NO = "pref_family_no";
  public final static String PREF_PROFILE_ID = "pref_profile_id";
  public final static String PREF_CHECKED_TIME = "pref_checked_time_";
  public final static String PREF_MAIN_NOTICE = "pref_main_notice_id_";
  public final static String PREF_LATEST_UPLOAD    = "pref_latest_upload";
  public final static String PREF_LATEST_TIMELINE = "pref_latest_timeline";
  public final static String PREF_LATEST_WEIGHT = "pref_latest_weight";

  public final static String PREF_SCREEN_WIDTH ="pref_dayfood_screen_width";
  public final static String PREF_SCREEN_HEIGHT ="pref_dayfood_screen_height";

  /**
   * These PREF_ notice keys differ from NOTICE_WEIGHT and NOTICE_WEIGHT_TIME below, which
   * AlarmReceiver reads; a value saved under one name is not seen under the other.
   */
  public final static String PREF_NOTICE_WEIGHT ="pref_notice_weight";
  public final static String PREF_NOTICE_WEIGHT_TIME ="pref_notice_weight_time";

  public final static String PREF_COMPLETE_TUTORIAL = "pref_complete_tutorial";
  /*
   * Preference에 저장될 상수들.
   */
  public final static String MAIN_NOTICE = "main_notice";
  public final static String EMOTICONS = "emoticons";
  /**
   * AlarmReceiver reads NOTICE_WEIGHT as the on/off switch, default false, and NOTICE_WEIGHT_TIME
   * as the alarm time in milliseconds, which it moves forward by one day on each alarm.
   */
  public static final String NOTICE_WEIGHT = "notice_weight";
  public static final String NOTICE_WEIGHT_TIME = "notice_weight_time";

  /*
   * 공지 정보 Key.
   */
  public final static String NOTICE_INFORMATION ="current_notice_info";

  /*
   * Json Data.
   */
  public final static String JSON_ID = "id";
  /**
   * Field names in server JSON; several share strings with PARAM keys, such as gender, nickname,
   * weight and msg, but are kept as separate constants, so changing one side leaves the other as
   * is.
   */
  public final static String JSON_CODE = "code";
  public final static String JSON_MSG = "msg";
  public final static String JSON_DATA = "data";
  public final static String JSON_SECRET_EMAIL = "secret_email";
  public final static String JSON_TEMP_PW = "temp_passwd";
  public final static String JSON_EMOTICON_LIST = "emoticon_list";
  public final static String JSON_EMOTICON_ID = "emoticon_id";
  public final static String JSON_TIMELINE_LIST  = "timeline_list";
  public final static String JSON_TIMELINE_ID = "timeline_id";
  public final static String JSON_GENDER     = "gender";
  public final static String JSON_NICKNAME    = "nickname";
  public final static String JSON_IMAGE      = "image";
  public final static String JSON_CREATED    = "created";
  public final static String JSON_MSG_INFO   = "msg_info";
  public final static String JSON_STATE   = "state";
  public final static String JSON_WEIGHT_DATE   = "weight_date";
  public final static String JSON_PROFILE_INFO   = "profile_info";
  public final static String JSON_LOGIN = "login";
  public final static String JSON_SECRET     = "secret";
  public final static String JSON_PROFILE_IMAGE = "profile_img";
  public final static String JSON_PROFILE_ID = "profile_id";
  public final static String JSON_SEQ    = "seq";
  public final static String JSON_EMOTICON_INFO   = "emoticon_info";
  public final static String JSON_BIRTH   = "birth";
  public final static String JSON_HEIGHT   = "height";
  public final static String JSON_BMI   = "bmi";
  public final static String JSON_WEIGHT   = "weight";
  public final static String JSON_UNKNOWN_WEIGHT   = "unknown_weight_info";
  public final static String JSON_DATE   = "date";
  public final static String JSON_DAILY_WEIGHT   = "daily_weight_info";
  public final static String JSON_DAILY_WEIGHT_DETAIL   = "daily_weight_detail_info";
  public final static String JSON_MONTHLY_WEIGHT   = "month_weight_info";
  public final static String JSON_MONTHLY_WEIGHT_DETAIL   = "month_weight_detail_info";

  public final static String JSON_AVG_WEIGHT   = "avg_weight";
  public final static String JSON_MAX_WEIGHT   = "max_weight";
  public final static String JSON_MIN_WEIGHT   = "min_weight";

  public final static String JSON_GNB_NEW_INFO = "gnb_new_info";
  public final static String JSON_NEW_MSG = "new_msg";
  public final static String JSON_NEW_WEIGHT = "new_weight";

  public final static String JSON_NOTICE_INFO = "notice_info";

  public final static String JSON_NOTICE_IMG = "img_url";
  public final static String JSON_NOTICE_LANDING = "landing_url";

  /**
   * Holds the same string as PARAM_CHK_NOTICE; the two are separate constants, so editing one does
   * not update the other.
   */
  public final static String JSON_CHK_NOTICE    = "weight_chk_notice";
  public final static String JSON_REG_NOTICE    = "msg_reg_notice";
  public final static String JSON_UPT_NOTICE    = "weight_upt_notice";

  /*
   * Tracking Category.
   */
  public final static String CATEGORY_CLICK = "Click";
  /**
   * Tracking strings are grouped as categories, labels and actions; their case varies (Page
   * against intro), so each must be used exactly as written.
   */
  public final static String CATEGORY_PAGE = "Page";

  /*
   * Page 관련 Tacking Labels.
   */
  public final static String LABEL_LOGIN = "Login";
  public final static String LABEL_JOIN = "Join";
  public final static String LABEL_SCALE_STATE = "Scale_State";
  public final static String LABEL_HISTORY_DAILY = "History_daily";
  public final static String LABEL_HISTORY_MONTHLY = "History_Monthly";
  public final static String LABEL_MESSAGES_LIST = "massages_List";
  public final static String LABEL_MESSAGES_LIST_WRITING = "massages_List_Writing";
  public final static String LABEL_FAMILY_STATE = "Family_State";
  public final static String LABEL_FAMILY_PROFILE_LIST = "Family_Profile_List";
  public final static String LABEL_FAMILY_PROFILE_SETTING = "Family_Profile_Setting";
  public final static String LABEL_FAMILY_PROFILE_IMAGE = "Family_Profile_image";
  public final static String LABEL_FAMILY_PROFILE_NAME = "Family_Profile_Name";
  public final static String LABEL_FAMILY_STATE_PROFILE_CLICK = "Family_State_Profileclick";

  public final static String LABEL_SCALE_UNKNOWN = "Scale_Unknown";
  public final static String LABEL_MESSAGES_LIST_VIEW = "massages_List_View";


  /*
   * 일반 Tracking Labels.
   */
  public final static String LABEL_SCALE_BMI = "Scale_BMI";
  public final static String LABEL_SCALE_STATE_SHARE = "Scale_State_Share";


  public final static String LABEL_HISTORY_DAILY_CHART = "History_daily_chart";
  public final static String LABEL_HISTORY_MONTHLY_CHART = "History_Monthly_chart";

  public final static String LABEL_INTRO_POP = "intro_pop";
  public final static String LABEL_INTRO_POP_CLICK = "intro_pop_click";

  /*
   * Page Tracking Actions.
   */
  public final static String ACTION_HISTORY = "History";
  public final static String ACTION_FAMILY = "Family";
  public final static String ACTION_SCALE = "Scale";
  public final static String ACTION_JOIN = "Join";
  public final static String ACTION_LOGIN = "Login";
  public final static String ACTION_INTRO = "intro";
  public final static String ACTION_MESSAGES = "messages";

  /*
   * 미확인 체중 Key.
   */
  public final static String UNKNOWN_WEIGHTS = "unknown_weights";

  /*
   * 이용약관
   */
  public final static String TERMS_URL = (Constants.DEV_API ? Constants.DEV_DEFAULT_DOMAIN : Constants.DEFAULT_DOMAIN) + "/access_terms";

  /**
   * Gender codes are strings, not ints, so compare them with equals rather than ==.
   */
  public final static String MALE = "1";
  public final static String FEMALE = "2";

  /**
   * Also strings, so a boolean must be mapped to one of these two values before it is compared or
   * stored as a flag.
   */
  public final static String FLAG_ON = "1";
  public final static String FLAG_OFF = "0";

  //font type(폰트 종류)
  public final static int FONT_REGULAR    = 1;
  /**
   * Font codes run 1 to 10 in pairs: each odd value is a weight and the even value after it is its
   * _I form, e.g. 5 is FONT_LIGHT and 6 is FONT_LIGHT_I.
   */
  public final static int FONT_ITALIC     = 2;
  public final static int FONT_THIN       = 3;
  public final static int FONT_THIN_I     = 4;
  public final static int FONT_LIGHT      = 5;
  public final static int FONT_LIGHT_I    = 6;
  public final static int FONT_MEDIUM     = 7;
  public final static int FONT_MEDIUM_I   = 8;
  public final static int FONT_BOLD       = 9;
  public final static int FONT_BOLD_I     = 10;

  /**
   * As static final String constants these are inlined by the compiler into the classes that use
   * them, so changing a value needs those classes rebuilt too.
   */
  public final static String API_ENCODE_KEY = "YOUR_API_ENCODE_KEY";
  public final static String INSTALL_ENCODE_KEY = "YOUR_INSTALL_ENCODE_KEY";
}
