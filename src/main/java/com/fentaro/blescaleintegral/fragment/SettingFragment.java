/*
 * Settings screen that shows one of two layouts depending on whether a user is logged in, and
 * manages a daily weight-reminder alarm. onCreateView inflates the layout, lets ViewMapper fill
 * the annotated fields, then applies fonts. onResume and refresh both call getCurrentInfo, which
 * reads the "notice_weight" flag and the "notice_weight_time" millis from the app preferences into
 * the checkbox, clock icon and time label. onClick sends taps, matched by view id, to other
 * screens, the logout dialog, the time picker, the reminder toggle or sharing through the Kakao
 * link SDK. The alarm is only scheduled while "notice_weight" is true.
 */
package com.fentaro.blescaleintegral.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.ActivityManager;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.listener.TimePickerListener;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.fentaro.blescaleintegral.viewmapper.ViewMapper;
import com.ixtevio.model.UserProfile;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.util.Calendar;

/**
 * Checkbox changes reach this class through onClick, because initLayout registers click listeners,
 * so onCheckedChanged below receives nothing from them.
 */
public class SettingFragment extends Fragment implements
    View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    public static SettingFragment newInstance()
    {
        return new SettingFragment();
    }

    /**
     * ViewMapper.mapLayout fills these fields from the inflated view, so they stay null until
     * onCreateView has run. The ids marked click = "this" are the ones onClick handles.
     */
    @DeclareView(id = R.id.tvFamilyID)
    TextView tvFamilyID;
    @DeclareView(id = R.id.tvFamilyName)
    TextView tvFamilyName;
    @DeclareView(id = R.id.tvShare)
    TextView tvShare;
    @DeclareView(id = R.id.layoutChangePW, click = "this")
    LinearLayout layoutChangePW;
    @DeclareView(id = R.id.tvChangePW)
    TextView tvChangePW;
    @DeclareView(id = R.id.layoutLogout, click = "this")
    LinearLayout layoutLogout;
    @DeclareView(id = R.id.tvLogout)
    TextView tvLogout;
    @DeclareView(id = R.id.layoutManageProfile, click = "this")
    LinearLayout layoutManageProfile;
    @DeclareView(id = R.id.tvManageProfile)
    TextView tvManageProfile;
    @DeclareView(id = R.id.tvTime)
    TextView tvTime;
    @DeclareView(id = R.id.tvPush)
    TextView tvPush;
    @DeclareView(id = R.id.tvAlarmWeight)
    TextView tvAlarmWeight;
    @DeclareView(id = R.id.tvAlarmTime)
    TextView tvAlarmTime;
    @DeclareView(id = R.id.tvAlarmMessage)
    TextView tvAlarmMessage;
    @DeclareView(id = R.id.tvCS)
    TextView tvCS;
    @DeclareView(id = R.id.tvFamilyHint)
    TextView tvFamilyHint;

    @DeclareView(id = R.id.checkWeight)
    CheckBox checkWeight;
    @DeclareView(id = R.id.ivClock)
    ImageView ivClock;
    @DeclareView(id = R.id.checkMessage)
    CheckBox checkMessage;

    @DeclareView(id = R.id.layoutLogined)
    LinearLayout layoutLogined;
    @DeclareView(id = R.id.layoutGuest)
    LinearLayout layoutGuest;
    @DeclareView(id = R.id.btnLogin, click = "this")
    Button btnLogin;
    @DeclareView(id = R.id.btnJoin, click = "this")
    Button btnJoin;

    @DeclareView(id = R.id.layoutShare, click = "this")
    LinearLayout layoutShare;
    @DeclareView(id = R.id.layoutAlarm, click = "this")
    LinearLayout layoutAlarm;
    @DeclareView(id = R.id.layoutCS, click = "this")
    LinearLayout layoutCS;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Binding must come before initLayout, which dereferences every bound field.
        ViewMapper.mapLayout(this, view);
        initLayout();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getCurrentInfo();
    }

    private void initLayout()
    {
        Typeface font = AppContext.getFont(Constants.FONT_REGULAR);
        tvFamilyID.setTypeface(font);
        tvFamilyName.setTypeface(AppContext.getFont(Constants.FONT_BOLD));
        tvShare.setTypeface(font);
        tvChangePW.setTypeface(font);
        tvLogout.setTypeface(font);
        tvManageProfile.setTypeface(font);
        tvPush.setTypeface(font);
        tvAlarmWeight.setTypeface(font);
        tvAlarmTime.setTypeface(font);
        tvTime.setTypeface(font);
        tvAlarmMessage.setTypeface(font);
        tvCS.setTypeface(font);
        tvFamilyHint.setTypeface(font);
        btnLogin.setTypeface(font);
        btnJoin.setTypeface(font);
        // Starts in the guest layout; getCurrentInfo shows the layout for the login state on every
        // resume.
        layoutLogined.setVisibility(View.GONE);
        layoutGuest.setVisibility(View.VISIBLE);

        // A click listener fires only on user taps, not when getCurrentInfo calls setChecked, so
        // restoring the saved state never writes the preference or reschedules the alarm.
        checkWeight.setOnClickListener(this);
        checkMessage.setOnClickListener(this);
    }

    /**
     * Called on every resume and from refresh, so anything changed on other screens, such as login
     * state or preferences, is shown again here.
     */
    private void getCurrentInfo()
    {
        boolean login = UserProfile.getInstance().isLogin();
        layoutLogined.setVisibility(login ? View.VISIBLE : View.GONE);
        layoutGuest.setVisibility(login ? View.GONE : View.VISIBLE);

        // Until the flag has been saved, the reminder counts as off.
        boolean isAlarm = AppContext.getAppPref().getBoolean("notice_weight", false);
        checkWeight.setChecked(isAlarm);
        if(checkWeight.isChecked())
        {
            tvTime.setTextColor(getResources().getColor(R.color.colorPrimary));
            ivClock.setImageResource(R.drawable.icon_clock);
        }
        else
        {
            tvTime.setTextColor(getResources().getColor(R.color.marker_background));
            ivClock.setImageResource(R.drawable.icon_clock_g);
        }

        // If no time has been saved, AppContext.getDefaultTime supplies the value that is shown.
        long millistime = AppContext.getAppPref().getLong("notice_weight_time", AppContext.getDefaultTime());
        setTime(millistime);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.layoutShare :
                shareKakaotalk();
                break;
            case R.id.layoutChangePW :
                ActivityManager.getInstance().startChangePassword(getActivity(), false);
                break;
            case R.id.layoutLogout :
                // The dialog is dismissed after either button. Only confirming calls logout.
                DialogManager.showDialog(getActivity(), getString(R.string.logout), getString(R.string.logout_message), getString(R.string.logout), getString(R.string.cancel), new DialogBtnClickListener()
                {
                    @Override
                    public void OnItemClick(boolean isConfirm)
                    {
                        if(isConfirm)
                            logout();

                        DialogManager.dismissDialog();
                    }

                    @Override
                    public void OnCancel()
                    {

                    }
                });
                break;
            case R.id.layoutManageProfile :
                ActivityManager.getInstance().startRegisterProfile(getActivity(), true, UserProfile.getInstance().getAccountId(), false, false, false);
                break;
            case R.id.btnLogin :
                ActivityManager.getInstance().startLogin(getActivity(), true, "", true, false);
                break;
            case R.id.btnJoin :
                ActivityManager.getInstance().startJoin(getActivity(), true, "", true, false);
                break;
            case R.id.layoutAlarm :
                // A confirmed time is always saved, but the alarm is only rescheduled when the
                // reminder is on. Turning the reminder on later uses this saved time.
                DialogManager.showTimePicker(getActivity(), new TimePickerListener()
                {
                    @Override
                    public void onResult(boolean isConfirm, long timemillis)
                    {
                        if(isConfirm)
                        {
                            AppContext.putPref("notice_weight_time", timemillis);
                            if(AppContext.getAppPref().getBoolean("notice_weight", false))
                            {
                                AppContext.setAlarm(getActivity(), timemillis);
                            }

                            setTime(timemillis);
                        }
                    }
                });
                break;
            case R.id.checkWeight :
                // By the time the click arrives the checkbox has already toggled, so isChecked is
                // the new state. It is saved first, then the alarm is set at the saved or default
                // time, or stopped.
                AppContext.putPref("notice_weight", checkWeight.isChecked());
                if(checkWeight.isChecked())
                {
                    long time = AppContext.getAppPref().getLong("notice_weight_time", AppContext.getDefaultTime());
                    AppContext.setAlarm(getActivity(), time);
                    tvTime.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ivClock.setImageResource(R.drawable.icon_clock);
                }
                else
                {
                    AppContext.stopAlarm();
                    tvTime.setTextColor(getResources().getColor(R.color.marker_background));
                    ivClock.setImageResource(R.drawable.icon_clock_g);
                }
                break;
            case R.id.layoutCS :
                ActivityManager.getInstance().startCustomerCenter(getActivity(), false);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
    }

    /**
     * Formats a millisecond time as local 12-hour text using the am/pm, hour and minute strings.
     * For 13:05 the text is pm, 1, 5. For 12:30 it is pm, 12, 30, because only hours above 12 are
     * reduced. For 00:15 it is am, 0, 15. Minutes are not zero-padded. Any exception is swallowed
     * and leaves the old text in place.
     */
    private void setTime(long value)
    {
        try
        {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(value);

            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);

            String amPm = getString(R.string.am);
            if(hour >= 12)
            {
                amPm = getString(R.string.pm);
                if(hour > 12)
                    hour = hour - 12;
            }

            tvTime.setText(amPm + " " + hour + getString(R.string.hour) + " " + minute + getString(R.string.minute));
        }
        catch (Exception e)
        {

        }

    }

    private void logout()
    {
        // The profile is cleared before the login screen opens.
        UserProfile.getInstance().logout();
        ActivityManager.getInstance().startLogin(getActivity(), false, "", false, true);
    }

    /**
     * Public way for the hosting code to reload the same state that onResume shows.
     */
    public void refresh()
    {
        getCurrentInfo();
    }

    /**
     * 카카오톡 공유
     */
    private void shareKakaotalk()
    {
        // Builds a feed template: a link object with web, mobile-web and per-platform execution
        // values, content made from a title, an image URL and a description from string resources,
        // then sends it through KakaoLinkService. Success and failure are only logged, and
        // exceptions are printed rather than shown to the user.
        try
        {
            String imageUrl = "https://play-lh.googleusercontent.com/63bxASVBbjg6UcwirazFyvMZ80JEQQN3c4ddsR1gEtzHuqqsQPttct0rP5S6RDm4ug=s180-rw";
            LinkObject.Builder linkBulider = LinkObject.newBuilder()
                    .setWebUrl("https://play.google.com/store/apps/details?id=com.fentaro.blescaleintegral")
                    .setMobileWebUrl("https://play.google.com/store/apps/details?id=com.fentaro.blescaleintegral")
                    .setAndroidExecutionParams("https://play.google.com/store/apps/details?id=com.fentaro.blescaleintegral")
                    .setIosExecutionParams("https://apps.apple.com/kr/app/cas-health/id976488438");

            ContentObject.Builder contentBuilder = ContentObject.newBuilder("CAS Health", imageUrl, linkBulider.build()).setDescrption(getString(R.string.link_app));

            FeedTemplate template = FeedTemplate
                    .newBuilder(contentBuilder.build())
                    .build();

            KakaoLinkService.getInstance().sendDefault(getContext(), template, new ResponseCallback<KakaoLinkResponse>() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    Log.d("CAS", errorResult.toString());
                }

                @Override
                public void onSuccess(KakaoLinkResponse result) {
                    Log.d("CAS", "성공 " + result.toString());
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
