/*
 * Drives the settings tab of the main screen under Robolectric: the guest and logged-in views, the
 * weight reminder switch and time picker, the reminder receiver, the customer-center screen and
 * sharing. The reminder tests check that the preferences "notice_weight" and "notice_weight_time",
 * the alarm queued in the shadow AlarmManager, the tvTime label and its colour all agree. today()
 * and upcoming() compute the expected epoch times so that the assertions hold whatever the wall
 * clock reads. Login, profile and task steps come from the AccountTest, ProfileTest, Task and
 * Screens helpers.
 */
package com.fentaro.blescaleintegral;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fentaro.blescaleintegral.activity.CSActivity;
import com.fentaro.blescaleintegral.activity.ChartActivity;
import com.fentaro.blescaleintegral.activity.LauncherActivity;
import com.fentaro.blescaleintegral.activity.LoginActivity;
import com.fentaro.blescaleintegral.activity.MainActivity;
import com.fentaro.blescaleintegral.activity.RegisterProfileActivity;
import com.fentaro.blescaleintegral.common.AlarmReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import static com.fentaro.blescaleintegral.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Shared with other test classes in the package: logs a fresh account in, then opens the
     * settings tab on a new main screen.
     */
    static MainActivity openSettings() throws Exception {
        AccountTest.signUpAndLogIn("me@example.com", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layoutSetting);
        // The tab switch commits a fragment transaction asynchronously, so without this flush the
        // settings views may not be attached yet and findViewById would miss them.
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    /**
     * The next alarm queued on the shadow AlarmManager, or null when none is pending; this lets a
     * test see that a cancel removed the reminder.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /**
     * Today's date in the default time zone at the given wall-clock time, truncated to the whole
     * minute; e.g. today(19, 30) is today at 19:30:00.000 in epoch milliseconds.
     */
    private static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Where an alarm for a time of day should land: a time more than 500 ms in the past moves to
     * the same time tomorrow. At 13:00, for instance, today(12, 0) becomes tomorrow noon, while at
     * 11:00 it stays today.
     */
    private static long upcoming(long time) {
        return time < System.currentTimeMillis() - 500 ? time + AlarmManager.INTERVAL_DAY : time;
    }

    private String time(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvTime)).getText().toString();
    }

    @Test
    public void aGuestIsOfferedToLogIn() throws Exception {
        // No account is logged in here, so the tab should show the guest layout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layoutSetting);
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(main.findViewById(R.id.layoutLogined).isShown());
        click(main, R.id.btnLogin);
        // peekScreen skips started intents without a component, so this reads the app's own next
        // screen.
        assertEquals(LoginActivity.class.getName(), Screens.peekScreen().getComponent().getClassName());
    }

    @Test
    public void theReminderIsScheduledAtNoonAndStopped() throws Exception {
        MainActivity main = openSettings();
        assertTrue(main.findViewById(R.id.layoutLogined).isShown());
        // With nothing stored yet the reminder time defaults to noon, shown with the afternoon
        // marker.
        assertEquals("오후 12시 0분", time(main));
        click(main, R.id.checkWeight);
        assertTrue(AppContext.getAppPref().getBoolean("notice_weight", false));
        // Checking the box stores the flag and queues a PendingIntent for AlarmReceiver at the
        // next noon; the label turns to the primary colour.
        assertEquals(upcoming(today(12, 0)), alarm().triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
        assertEquals(main.getColor(R.color.colorPrimary), ((TextView) main.findViewById(R.id.tvTime)).getCurrentTextColor());
        click(main, R.id.checkWeight);
        assertFalse(AppContext.getAppPref().getBoolean("notice_weight", true));
        // Unchecking cancels the pending alarm, so none is left queued, and the label goes back to
        // the muted colour.
        assertNull(alarm());
        assertEquals(main.getColor(R.color.marker_background), ((TextView) main.findViewById(R.id.tvTime)).getCurrentTextColor());
    }

    @Test
    public void aPickedTimeIsStoredShownAndScheduled() throws Exception {
        MainActivity main = openSettings();
        click(main, R.id.checkWeight);
        click(main, R.id.layoutAlarm);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(7);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(5);
        // The negative button discards the picked 7:05, so the label keeps the noon default.
        picker.findViewById(R.id.btnNegative).performClick();
        assertEquals("오후 12시 0분", time(main));

        click(main, R.id.layoutAlarm);
        picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(19);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(30);
        picker.findViewById(R.id.btnPositive).performClick();
        assertEquals("오후 7시 30분", time(main));
        // The preference keeps today's date even when 19:30 has already passed; only the alarm
        // trigger is moved to the next occurrence.
        assertEquals(today(19, 30), AppContext.getAppPref().getLong("notice_weight_time", 0));
        assertEquals(upcoming(today(19, 30)), alarm().triggerAtTime);

        click(main, R.id.layoutAlarm);
        picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(7);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(5);
        picker.findViewById(R.id.btnPositive).performClick();
        // A morning time switches the label to the morning marker.
        assertEquals("오전 7시 5분", time(main));
    }

    @Test
    public void theReminderNotifiesAndSchedulesTheNextDay() throws Exception {
        // With the reminder off, the receiver posts nothing.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        long time = today(12, 0);
        AppContext.putPref("notice_weight", true);
        AppContext.putPref("notice_weight_time", time);
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.auto_weight_notice_title), shadowOf(n).getContentTitle().toString());
        assertEquals(app.getString(R.string.auto_weight_notice_message), shadowOf(n).getContentText().toString());
        assertEquals("CAS_CHANNEL", n.getChannelId());
        assertEquals(R.drawable.cas_luncher_noti, n.getSmallIcon().getResId());
        assertEquals(LauncherActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // After a notification, the stored time and the new alarm both move forward exactly one
        // day from the stored time: noon plus INTERVAL_DAY (86,400,000 ms) is tomorrow noon.
        assertEquals(time + AlarmManager.INTERVAL_DAY, AppContext.getAppPref().getLong("notice_weight_time", 0));
        assertEquals(time + AlarmManager.INTERVAL_DAY, alarm().triggerAtTime);

        // A stored time three days in the past; opening the main screen is expected to bring it
        // forward to tomorrow noon.
        AppContext.putPref("notice_weight_time", time - 3 * AlarmManager.INTERVAL_DAY);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(today(12, 0) + AlarmManager.INTERVAL_DAY, AppContext.getAppPref().getLong("notice_weight_time", 0));
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        Notification running = shadowOf(notifications).getAllNotifications().get(0);
        // With the main screen now running, the notification opens MainActivity instead of the
        // launcher.
        assertEquals(MainActivity.class.getName(), shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void savingTheProfileAndTheReminderBringBackTheRunningHomeWithItsRows() throws Exception {
        // A registered profile with the tutorial marked done, so the launched task opens directly
        // on the main screen.
        ProfileTest.register("me@example.com", "홍길동");
        AppContext.putPref("pref_complete_tutorial", true);
        Task task = Task.launch(MainActivity.class);
        click(task.top(), R.id.tvNickname);
        task.until(RegisterProfileActivity.class);
        ProfileTest.save(task.top(), "길동");
        // Confirms the dialog shown after saving; the task should then return to the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        task.until(MainActivity.class);
        MainActivity main = (MainActivity) task.top();
        click(main, R.id.layoutSetting);
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.findViewById(R.id.layoutAlarm).isShown());

        click(main, R.id.layoutMyWeight);
        task.until(ChartActivity.class);
        AppContext.putPref("notice_weight", true);
        AppContext.putPref("notice_weight_time", today(12, 0));
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opens the notification's intent inside the task while the chart screen is on top.
        task.open(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent());
        task.until(MainActivity.class);
        // Only one screen is left, so the notification brought back the running main screen
        // instead of stacking a new one; the same main instance still shows the alarm row.
        assertEquals(1, task.screens.size());
        assertTrue(main.findViewById(R.id.layoutAlarm).isShown());
    }

    @Test
    public void theCustomerCenterDialsMailsAndShowsTheProduct() throws Exception {
        MainActivity main = openSettings();
        click(main, R.id.layoutCS);
        CSActivity cs = Screens.next(main);
        click(cs, R.id.layoutCall);
        Intent call = shadowOf(cs).getNextStartedActivity();
        // Each row starts an external intent: a dial intent for the configured number, a mailto
        // for the support address and a VIEW for the product page. Back finishes the screen.
        assertEquals(Intent.ACTION_DIAL + " tel:" + cs.getString(R.string.ask_call_number), call.getAction() + " " + call.getData());
        click(cs, R.id.layoutEmail);
        Intent mail = shadowOf(cs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:" + cs.getString(R.string.app_ask_email), mail.getAction() + " " + mail.getData());
        click(cs, R.id.layoutProduct);
        assertEquals(Intent.ACTION_VIEW, shadowOf(cs).getNextStartedActivity().getAction());
        click(cs, R.id.ibBack);
        assertTrue(cs.isFinishing());
    }

    @Test
    public void sharingTheAppAnswersThroughItsCallback() throws Exception {
        MainActivity main = openSettings();
        click(main, R.id.layoutShare);
        // Under Robolectric no share target answers, so the test only checks that the share
        // callback logged an ErrorResult under the CAS tag.
        assertTrue(ShadowLog.getLogsForTag("CAS").stream().anyMatch(l -> l.msg.contains("ErrorResult")));
    }

    @Test
    public void theScreenIsReadAgainWhenTheProfileScreenReturns() throws Exception {
        MainActivity main = openSettings();
        AppContext.putPref("notice_weight", true);
        // The preferences change while the settings tab is already drawn, so the tab still shows
        // the old values.
        AppContext.putPref("notice_weight_time", today(8, 15));
        click(main, R.id.tvNickname);
        // Result code 0 (RESULT_CANCELED) with no data: even a cancelled return from the profile
        // screen makes the tab read the stored reminder again, showing 8:15 in the morning in the
        // primary colour.
        shadowOf(main).receiveResult(Screens.peekScreen(), 0, null);
        assertEquals("오전 8시 15분", time(main));
        assertEquals(main.getColor(R.color.colorPrimary), ((TextView) main.findViewById(R.id.tvTime)).getCurrentTextColor());
    }
}
