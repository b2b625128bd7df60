/*
 * Runs when the weight-reminder alarm fires: if the reminder setting is on, it posts a
 * notification whose tap opens the main screen when the app is running or the launcher screen
 * otherwise, then moves the stored reminder time forward one day and arms the next alarm.
 */
package com.fentaro.blescaleintegral.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.activity.LauncherActivity;
import com.fentaro.blescaleintegral.activity.MainActivity;

/**
 * 체중 측정 알림 Alarm 수신 시 Notification을 띄우고 다음 Alarm을 설정.
 */
public class AlarmReceiver extends BroadcastReceiver {
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onReceive(Context context, Intent intent) {
    // Defaults to off; when off, nothing is shown and this receiver arms no next alarm.
    boolean isNotice = AppContext.getAppPref().getBoolean(Constants.NOTICE_WEIGHT, false);
    if (isNotice) {
      PendingIntent contentIntent;
      if (AppContext.isAppRunnging()) {
        contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
      } else {
        contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, LauncherActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
      }

      String title = context.getString(R.string.auto_weight_notice_title);
      String message = context.getString(R.string.auto_weight_notice_message);

      AppContext.showNotification(context, contentIntent, title, message);
      //다음 날 같은 시각으로 다음 Alarm 설정.
      long timeInMillis = AppContext.getAppPref().getLong(Constants.NOTICE_WEIGHT_TIME, AppContext.getDefaultTime()) + AlarmManager.INTERVAL_DAY;
      // Saved before arming so the next run adds a day to this value, e.g. 07:00 today becomes
      // 07:00 tomorrow.
      AppContext.putPref(Constants.NOTICE_WEIGHT_TIME, timeInMillis);
      AppContext.setAlarm(context, timeInMillis);
    }
  }
}
