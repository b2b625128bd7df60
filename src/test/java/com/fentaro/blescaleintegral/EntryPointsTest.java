/*
 * Robolectric tests for ways into the app other than the launcher icon: a custom-scheme link, the
 * analytics hits a screen sends, and a set of standalone screens, fragments and dialogs whose
 * input checks are driven directly. Each test builds an activity, acts through AccountTest's click
 * and type helpers, and reads the outcome from shadows: the next started intent, the latest toast
 * or the latest dialog. State passes between steps through AppContext, the static
 * Constants.DEVELOPER flag, the local weight database and the tracker held by
 * CASApplication.mInstance. The server and setup come from AppTest.
 */
package com.fentaro.blescaleintegral;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fentaro.blescaleintegral.activity.DeviceSearchActivity;
import com.fentaro.blescaleintegral.activity.EditProfileNameActivity;
import com.fentaro.blescaleintegral.activity.ImageNoticeActivity;
import com.fentaro.blescaleintegral.activity.InsertSampleActivity;
import com.fentaro.blescaleintegral.activity.LauncherActivity;
import com.fentaro.blescaleintegral.activity.LoginActivity;
import com.fentaro.blescaleintegral.activity.MainActivity;
import com.fentaro.blescaleintegral.activity.SchemeActivity;
import com.fentaro.blescaleintegral.admin.AdminActivity;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.database.DataBaseManager;
import com.fentaro.blescaleintegral.datamodel.SchemeData;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.fentaro.blescaleintegral.fragment.ChartFragment;
import com.fentaro.blescaleintegral.fragment.DatePickerFragment;
import com.fentaro.blescaleintegral.fragment.JoinFragment;
import com.fentaro.blescaleintegral.fragment.UnidentifiedFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.ixtevio.model.ScaleData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.fentaro.blescaleintegral.AccountTest.click;
import static com.fentaro.blescaleintegral.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from AppTest's setup, so nothing here depends on the order the tests run in.
 */
public class EntryPointsTest extends AppTest {

    @Test
    public void aLinkIsKeptAndOpensTheApp() throws Exception {
        // The id parameter is present but empty, and the assertion below expects it to read back
        // as null rather than as an empty string.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("blescale://open?type=notice&id=&url=http://a.example/n&pw=1234"));
        // The manifest's intent filter must route this VIEW intent to SchemeActivity; otherwise a
        // real link would never reach the parsing checked next.
        assertEquals(SchemeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        // SchemeActivity stores its parsed link under the "scheme_data" key, where later screens
        // can read it.
        SchemeData data = AppContext.getValue("scheme_data", false);
        assertEquals("notice null http://a.example/n 1234", data.getType() + " " + data.getId() + " " + data.getUrl() + " " + data.getPw());
        // While the app is not marked as running, the link opens LauncherActivity with CLEAR_TOP
        // and SINGLE_TOP, and SchemeActivity finishes itself.
        Intent opened = shadowOf(scheme).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, opened.getFlags());
        assertTrue(scheme.isFinishing());

        // Once the app counts as running, a link goes straight to MainActivity and skips the
        // launcher.
        AppContext.appRunning(true);
        // A different host still fills the same SchemeData; only the type and id parameters are
        // given here.
        Intent kakao = new Intent(Intent.ACTION_VIEW, Uri.parse("blescale://kakaolink?type=share&id=7"));
        scheme = Robolectric.buildActivity(SchemeActivity.class, kakao).setup().get();
        data = AppContext.getValue("scheme_data", false);
        assertEquals("share 7", data.getType() + " " + data.getId());
        assertEquals(MainActivity.class.getName(), shadowOf(scheme).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screensReportTheirPagesToAnalytics() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Setting up LoginActivity adds two hits at the end of the tracker's list, an event first
        // and a screenview last. That order is why they are read by their offset from the end.
        List<Map<String, String>> hits = CASApplication.mInstance.getDefaultTracker().getHits();
        Map<String, String> event = hits.get(hits.size() - 2);
        // The keys are analytics hit parameters: hit type, event category, action and label. On
        // the screenview, &cd carries the screen name.
        assertEquals("event Page Login Login", event.get("&t") + " " + event.get("&ec") + " " + event.get("&ea") + " " + event.get("&el"));
        Map<String, String> screen = hits.get(hits.size() - 1);
        assertEquals("screenview Login", screen.get("&t") + " " + screen.get("&cd"));
    }

    @Test
    public void theScreensNothingStartsOpenAndCheckTheirInput() throws Exception {
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        // The original value is read first so the test flips it whichever way it starts. The
        // switch writes the static flag directly.
        boolean developer = Constants.DEVELOPER;
        ((Switch) admin.findViewById(R.id.switchDeveloper)).setChecked(!developer);
        assertEquals(!developer, Constants.DEVELOPER);
        // The admin list has no rows when nothing has been recorded.
        assertEquals(0, ((RecyclerView) admin.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        Intent notice = new Intent(RuntimeEnvironment.getApplication(), ImageNoticeActivity.class)
                .putExtra("imgUrl", server.baseUrl() + "none.jpg").putExtra("landingUrl", "http://a.example/landing");
        ImageNoticeActivity image = Robolectric.buildActivity(ImageNoticeActivity.class, notice).setup().get();
        // Tapping the image starts a VIEW intent for the landingUrl extra and closes the notice.
        click(image, R.id.ivImg);
        Intent landing = shadowOf(image).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://a.example/landing", landing.getAction() + " " + landing.getData());
        assertTrue(image.isFinishing());
        // A fresh activity is built because the first one is already finishing.
        image = Robolectric.buildActivity(ImageNoticeActivity.class, notice).setup().get();
        click(image, R.id.btnClose);
        assertTrue(image.isFinishing());

        EditProfileNameActivity name = Robolectric.buildActivity(EditProfileNameActivity.class,
                new Intent().putExtra("preName", "엄마")).setup().get();
        assertEquals("엄마", ((TextView) name.findViewById(R.id.etName)).getText().toString());
        type(name, R.id.etName, "");
        click(name, R.id.btnSave);
        assertEquals(name.getString(R.string.error_empty_family_nickname), ShadowToast.getTextOfLatestToast());

        InsertSampleActivity sample = Robolectric.buildActivity(InsertSampleActivity.class).setup().get();
        // The year spinner offers 21 entries and the month spinner 12.
        assertEquals(21, ((Spinner) sample.findViewById(R.id.spinYear)).getAdapter().getCount());
        assertEquals(12, ((Spinner) sample.findViewById(R.id.spinMonth)).getAdapter().getCount());
        // Ten digits fail the date-format check. Twelve digits pass it, so the next failure comes
        // from the weight "abc".
        type(sample, R.id.etDate, "2026121708");
        click(sample, R.id.btnRegister);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("날짜 형식이 올바르지 않습니다."));
        type(sample, R.id.etDate, "202612170830");
        type(sample, R.id.etWeight, "abc");
        click(sample, R.id.btnRegister);
        assertEquals("몸무게가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());

        // DeviceSearchActivity only has to start without throwing.
        Robolectric.buildActivity(DeviceSearchActivity.class).setup();

        ScaleData kept = new ScaleData();
        kept.setWeight(64.5);
        kept.setDate(new Date());
        // The same object is inserted twice and gives two rows, so the chart below shows two
        // points of 64.5.
        DataBaseManager.insertWeightInfo(RuntimeEnvironment.getApplication(), Arrays.asList(kept, kept));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onMove switches the fragment in rlayoutFragment: 201 gives ChartFragment and 202 gives
        // UnidentifiedFragment. executePendingTransactions runs the queued commit before the
        // lookup.
        main.onMove(201);
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.rlayoutFragment);
        assertTrue(shown instanceof ChartFragment);
        LineChart chart = shown.getView().findViewById(R.id.chart);
        assertEquals(2, chart.getData().getDataSets().get(0).getYVals().size());
        assertEquals(64.5f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0.001f);
        main.onMove(202);
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rlayoutFragment) instanceof UnidentifiedFragment);

        JoinFragment join = JoinFragment.newInstance();
        // commitNow attaches the fragment at once, so its views can be found through main in the
        // steps that follow.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.rlayoutFragment, join).commitNow();
        // The join form checks in a fixed order: terms, id, password, then email. Each error
        // appears only once the earlier checks pass, which is why each step fixes the previous
        // field.
        click(main, R.id.btnComplete);
        assertTrue(Screens.dialog().contains(main.getString(R.string.check_terms)));
        ((CheckBox) join.getView().findViewById(R.id.checkbox)).setChecked(true);
        type(main, R.id.etID, "!");
        click(main, R.id.btnComplete);
        assertTrue(Screens.dialog().contains(main.getString(R.string.wrong_id)));
        type(main, R.id.etID, "family01");
        // A two-character password passes the id check but fails the password check.
        type(main, R.id.etPW, "12");
        click(main, R.id.btnComplete);
        assertTrue(Screens.dialog().contains(main.getString(R.string.wrong_pw)));
        type(main, R.id.etPW, "1234");
        type(main, R.id.etEmail, "bad");
        click(main, R.id.btnComplete);
        assertTrue(Screens.dialog().contains(main.getString(R.string.wrong_email)));

        // Pressing the positive button with no password typed gives a toast instead of accepting.
        DialogManager.showPWDialog(main, "1", null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals(main.getString(R.string.do_insert_password), ShadowToast.getTextOfLatestToast());

        DatePickerFragment datePicker = new DatePickerFragment();
        android.os.Bundle args = new android.os.Bundle();
        // The PARAM_DATE string seeds the picker. DatePicker counts months from zero, so the fifth
        // month shows as 4.
        args.putString(DatePickerFragment.PARAM_DATE, "1990-05-17");
        datePicker.setArguments(args);
        // A three-element array lets the lambda write the picked values back out.
        final int[] picked = new int[3];
        datePicker.setDatePickerListener((view, y, m, d) -> {
            picked[0] = y;
            picked[1] = m;
            picked[2] = d;
        });
        datePicker.show(main.getFragmentManager(), "date");
        main.getFragmentManager().executePendingTransactions();
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) datePicker.getDialog();
        DatePicker view = dialog.getDatePicker();
        assertEquals("1990 4 17", view.getYear() + " " + view.getMonth() + " " + view.getDayOfMonth());
        // The listener receives the same zero-based month the picker holds, with no shift.
        // idleMainLooper runs the posted callback before the values are read.
        view.updateDate(2001, 1, 3);
        dialog.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("2001 1 3", picked[0] + " " + picked[1] + " " + picked[2]);
    }
}
