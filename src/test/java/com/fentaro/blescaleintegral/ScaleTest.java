/*
 * Tests the weighing flow on the home screen. MainActivity checks permissions and Bluetooth,
 * scans, and talks to StandInScale objects built with a name, service and serial. The home screen
 * pairs a scale or checks it against the password CasBlePasswordManager holds for its serial. It
 * then stores each reading in UserProfile and uploads it to the account's weights or, when it does
 * not match the profile, to unknownWeights. Other tests cover drawer navigation, the permission
 * and Bluetooth-off prompts, the share text, packet decoding and a database round trip. home() and
 * pairedScale() set the shared starting state, and server results are awaited with Screens.until.
 */
package com.fentaro.blescaleintegral;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.fentaro.blescaleintegral.activity.BMIInfoActivity;
import com.fentaro.blescaleintegral.activity.ChartActivity;
import com.fentaro.blescaleintegral.activity.MainActivity;
import com.fentaro.blescaleintegral.activity.MigrateActivity;
import com.fentaro.blescaleintegral.database.DataBaseManager;
import com.fentaro.blescaleintegral.fragment.MainFragment;
import com.fentaro.blescaleintegral.fragment.SettingFragment;
import com.ixtevio.ble.CasBlePasswordManager;
import com.ixtevio.ble.CasBodyComposition;
import com.ixtevio.ble.CasWeight;
import com.ixtevio.model.ScaleData;
import com.ixtevio.model.UserProfile;
import com.ixtevio.scale.StandInScale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.fentaro.blescaleintegral.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScaleTest extends AppTest {

    /**
     * Every StandInScale is built with this value. The password stored for a serial must equal it,
     * or verification fails, as the wrong-code test shows with PASSWORD + 1.
     */
    private static final int PASSWORD = 0x12345678;
    private final Context app = RuntimeEnvironment.getApplication();

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** A registered user (172 cm) with the permissions granted and Bluetooth on, on the home screen. */
    private MainActivity home() throws Exception {
        // register saves a height of 172 cm, which the BMI checks below rely on.
        ProfileTest.register("me@example.com", "홍길동");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter()).setEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    private StandInScale scale(String name, String service, String serial) {
        return new StandInScale(app, name, service, serial, PASSWORD);
    }

    /**
     * Readings the server accepted as the user's.
     */
    private List<?> weights() {
        return server.account("me@example.com").weights;
    }

    /**
     * Readings the server keeps as not matching the user.
     */
    private List<?> unknown() {
        return server.account("me@example.com").unknownWeights;
    }

    @Test
    public void homeAndDrawerLeadToEachScreenAndBackTwiceCloses() throws Exception {
        MainActivity main = home();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rlayoutFragment) instanceof MainFragment);
        // Each drawer entry either swaps the fragment in rlayoutFragment or starts a screen. The
        // started screens are checked through Screens.peekScreen.
        click(main, R.id.layoutSetting);
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rlayoutFragment) instanceof SettingFragment);
        click(main, R.id.layoutWeight);
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rlayoutFragment) instanceof MainFragment);
        click(main, R.id.layoutMyWeight);
        assertEquals(ChartActivity.class.getName(), Screens.peekScreen().getComponent().getClassName());
        click(main, R.id.layoutMigrate);
        assertEquals(MigrateActivity.class.getName(), Screens.peekScreen().getComponent().getClassName());

        // The first back press only shows the finish_title toast. A second press closes the
        // activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.finish_title), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTurnedHomeBuildsItsOwnScreen() throws Exception {
        ProfileTest.register("me@example.com", "홍길동");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Object before = controller.get().getSupportFragmentManager().findFragmentById(R.id.rlayoutFragment);
        // After recreate, rlayoutFragment holds a new fragment instance rather than the one from
        // before.
        controller.recreate();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertNotSame(before, controller.get().getSupportFragmentManager().findFragmentById(R.id.rlayoutFragment));
    }

    @Test
    public void missingPermissionsAreNamedAndBluetoothIsOfferedOn() throws Exception {
        ProfileTest.register("me@example.com", "홍길동");
        // Only create() is run, so the dialog naming the missing permissions can be checked before
        // start and resume bring up the Bluetooth-off dialog.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        assertTrue(Screens.dialog().contains("다음 권한이 필요합니다 : 블루투쓰, 위치기반 서비스."));
        controller.start().resume();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(Screens.dialog().contains(main.getString(R.string.bluetooth_offline)));
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // In the grant results, 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. One denial
        // shows a toast and leaves the Bluetooth dialog up.
        main.onRequestPermissionsResult(124, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{0, -1});
        assertEquals("필요한 권한이 허가되지 않았습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.dialog().contains(main.getString(R.string.bluetooth_offline)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION);
        // With both permissions granted, the home screen registers a scan callback.
        main.onRequestPermissionsResult(124, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{0, 0});
        assertFalse(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // Pressing the positive button on the Bluetooth-off dialog turns the adapter on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(adapter().isEnabled());
    }

    @Test
    public void withBluetoothOffHomeAsksOnceATickAndFindsTheScaleOnceItIsOn() throws Exception {
        ProfileTest.register("me@example.com", "홍길동");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter()).setBleScanAlwaysAvailable(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(Screens.dialog().contains(main.getString(R.string.bluetooth_offline)));
        shadowOf(main).clearNextStartedActivities();
        // Over five seconds of idle time exactly one enable request is started. The second read
        // returns null.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the adapter is on and the serial has a password, stepping on the scale leads to one
        // uploaded reading.
        shadowOf(adapter()).setEnabled(true);
        CasBlePasswordManager.getInstance().setPassword("SCALE-9", PASSWORD);
        scale("0108B0", StandInScale.A2, "SCALE-9").stepOn(70.3, new Date());
        Screens.until(() -> weights().size() == 1);
    }

    @Test
    public void aScaleInPairingModeIsRegistered() throws Exception {
        MainActivity main = home();
        StandInScale scale = scale("1108B0", StandInScale.A2, "SCALE-1");
        // Stepping on with weight 0 registers the scale: a toast appears, and the manager stores
        // PASSWORD under its serial.
        scale.stepOn(0, new Date());
        Screens.until(() -> "체중계를 등록하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PASSWORD, CasBlePasswordManager.getInstance().getPassword("SCALE-1"));
        Screens.until(() -> scale.written.stream().anyMatch(w -> w[0] == 0x22));

        StandInScale unpaired = scale("0108B0", StandInScale.A2, "SCALE-2");
        unpaired.stepOn(70, new Date());
        // This serial has no stored password, so the app asks the user to connect the scale first.
        Screens.until(() -> Screens.dialog().contains("체중계를 처음 사용 하실 때는 연결이 필요합니다."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        unpaired.stepOn(70, new Date());
        // The absence of a dialog cannot be awaited directly, so the test waits 1.5 s and then
        // checks that no dialog appeared and the scale was never verified.
        long until = System.currentTimeMillis() + 1500;
        Screens.until(() -> System.currentTimeMillis() > until);
        assertEquals("", Screens.dialog());
        assertFalse(unpaired.verified);
    }

    @Test
    public void aMeasurementIsVerifiedShownKeptAndUploaded() throws Exception {
        MainActivity main = home();
        CasBlePasswordManager.getInstance().setPassword("SCALE-3", PASSWORD);
        StandInScale scale = scale("01257B", StandInScale.A3, "SCALE-3");
        // Body-composition values are set before stepping on. The first and last are asserted
        // below as body fat and bone weight.
        scale.bodyComposition(20.5, 55.0, 40.2, 3.1);
        scale.stepOn(70.3, new Date());
        Screens.until(() -> weights().size() == 1);
        assertTrue(scale.verified);
        assertEquals(70.3, UserProfile.getInstance().getWeight(), 0.001);
        // BMI is weight divided by height in metres squared: 70.3 / (1.72 × 1.72) ≈ 23.76.
        assertEquals(70.3 / 1.72 / 1.72, UserProfile.getInstance().getBmi(), 0.01);
        assertEquals(20.5, UserProfile.getInstance().getBodyFat(), 0.001);
        assertEquals(3.1, UserProfile.getInstance().getBoneWeight(), 0.001);
        assertEquals("[SCALE-3]", UserProfile.getInstance().getConnectedDevices().toString());
        Screens.until(() -> "70.3".equals(((TextView) main.findViewById(R.id.numberedTextview)).getText().toString()));
        assertEquals(0, unknown().size());
        // The GATT connection is closed once the reading is handled.
        assertTrue(shadowOf(scale.gatt).isClosed());
    }

    /** A paired A2 scale in connect mode, for a user whose profile weight is 70.0. */
    private StandInScale pairedScale(String serial) throws Exception {
        home();
        CasBlePasswordManager.getInstance().setPassword(serial, PASSWORD);
        // The profile weight is the reference for deciding whose reading it is. 80.0 goes to
        // unknownWeights, while 74.0 is taken as the user's.
        UserProfile.getInstance().setWeight(70.0f);
        return scale("0108B0", StandInScale.A2, serial);
    }

    @Test
    public void someoneElsesReadingIsKeptAsUnidentified() throws Exception {
        pairedScale("SCALE-4").stepOn(80.0, new Date());
        Screens.until(() -> unknown().size() == 1);
        assertEquals(0, weights().size());
        assertEquals("SCALE-4", server.account("me@example.com").unknownWeights.get(0).get("device_id").getAsString());
        assertEquals(70.0, UserProfile.getInstance().getWeight(), 0.001);
        // A reading kept as unidentified is also cleared from the local database after upload.
        Screens.until(() -> DataBaseManager.getWeightInfo(app).isEmpty());
    }

    @Test
    public void readingsAreSortedByAgeAndDistanceFromTheProfileWeight() throws Exception {
        StandInScale scale = pairedScale("SCALE-5");
        scale.stepOn(74.0, new Date());
        Screens.until(() -> weights().size() == 1);
        assertEquals(74.0, UserProfile.getInstance().getWeight(), 0.001);
        // After 74.0 updates the profile, a 90.0 reading stamped one hour earlier is still
        // uploaded as the user's and not as unidentified.
        scale.stepOn(90.0, new Date(System.currentTimeMillis() - 3600000));
        Screens.until(() -> weights().size() == 2);
        assertEquals(0, unknown().size());
    }

    @Test
    public void aWrongVerificationCodeGetsNoReading() throws Exception {
        home();
        // The stored password differs from the scale's by one. The app still writes to the scale,
        // but the reading is never verified or uploaded.
        CasBlePasswordManager.getInstance().setPassword("SCALE-6", PASSWORD + 1);
        StandInScale scale = scale("0108B0", StandInScale.A2, "SCALE-6");
        scale.stepOn(70.0, new Date());
        Screens.until(() -> scale.written.stream().anyMatch(w -> w[0] == 0x20));
        long until = System.currentTimeMillis() + 1000;
        Screens.until(() -> System.currentTimeMillis() > until);
        assertFalse(scale.verified);
        assertEquals(0, weights().size());
    }

    private static String shared(MainActivity main) {
        // Tapping ibSub starts a chooser. The shared text sits in the intent wrapped in
        // EXTRA_INTENT.
        click(main, R.id.ibSub);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theLatestReadingIsSharedAsHomeShowsItAlsoAfterARestart() throws Exception {
        MainActivity main = home();
        CasBlePasswordManager.getInstance().setPassword("SCALE-7", PASSWORD);
        scale("0108B0", StandInScale.A2, "SCALE-7").stepOn(62.7, new Date());
        Screens.until(() -> weights().size() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ibSub).getVisibility());
        String text = shared(main);
        // 62.7 / (1.72 × 1.72) ≈ 21.19, which the share text pairs with the bmi_18_5 label.
        assertTrue(text, text.startsWith("[" + main.getString(R.string.app_name) + "]\n\n홍길동 "
                + UserProfile.getInstance().getLastMeasureDateString() + main.getString(R.string.share_msg1) + "62.7"
                + main.getString(R.string.share_msg2) + "21.19(" + main.getString(R.string.bmi_18_5) + ")"));

        // After a simulated restart, a new MainActivity shares the same text, so the last reading
        // and its date outlive the process.
        newProcess();
        assertEquals(text, shared(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void bmiInfoShowsTheRangesAndCloses() throws Exception {
        MainActivity main = home();
        click(main, R.id.layoutBmiInfo);
        BMIInfoActivity info = Screens.next(main);
        // The second status row shows the bmi_18_5 label. ibClose then closes the screen.
        assertEquals(main.getString(R.string.bmi_18_5), ((TextView) info.findViewById(R.id.tvBmiStatus2)).getText().toString());
        click(info, R.id.ibClose);
        assertTrue(info.isFinishing());
    }

    @Test
    public void scalePacketsDecode() {
        // Scale timestamps count seconds from the earlier calendar origin built here.
        long seconds = (new GregorianCalendar(2026, Calendar.MARCH, 1, 15, 0).getTimeInMillis()
                - new GregorianCalendar(2010, Calendar.JANUARY, 1).getTimeInMillis()) / 1000;
        // The count is packed into four bytes, low byte first, and reused by every packet below.
        byte[] t = {(byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24)};
        CasWeight weight = new CasWeight(new byte[]{0, 0x1C, 0x1D, 0x00, (byte) 0xFE, t[0], t[1], t[2], t[3]});
        assertEquals(74.52, weight.getWeight(), 1e-9);
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 1, 15, 0).getTime(), weight.getDate());
        // A three-byte packet is too short for the fields and decodes to weight 0.
        assertEquals(0, new CasWeight(new byte[]{0, 1, 2}).getWeight(), 0);

        CasBodyComposition all = new CasBodyComposition(new byte[]{0x7F, t[0], t[1], t[2], t[3], 1,
                (byte) 0xB8, (byte) 0xF5, (byte) 0xCD, (byte) 0xF0, 0x2C, (byte) 0xF1, 0x0A, (byte) 0xF0, (byte) 0x90, (byte) 0xF1, 0x1F, (byte) 0xF0});
        assertEquals("146.4 20.5 30.0 1.0 40.0 3.1", all.getBasalMetabolism() + " " + all.getBodyFat() + " " + all.getBodyWater()
                + " " + all.getVisceralFatLevel() + " " + all.getMuscleMass() + " " + all.getBoneWeight());
        // The leading byte differs from the first packet and two fields fewer follow. The basal
        // metabolism and visceral fat getters for this packet return 0.0.
        CasBodyComposition noBasal = new CasBodyComposition(new byte[]{0x6D, t[0], t[1], t[2], t[3], 1,
                (byte) 0xCD, (byte) 0xF0, 0x2C, (byte) 0xF1, (byte) 0x90, (byte) 0xF1, 0x1F, (byte) 0xF0});
        assertEquals("0.0 20.5 30.0 0.0 40.0 3.1", noBasal.getBasalMetabolism() + " " + noBasal.getBodyFat() + " " + noBasal.getBodyWater()
                + " " + noBasal.getVisceralFatLevel() + " " + noBasal.getMuscleMass() + " " + noBasal.getBoneWeight());
    }

    @Test
    public void aKeptReadingReadsBackAsItWasStoredAndIsUploadedWithItsScale() throws Exception {
        ScaleData kept = new ScaleData();
        kept.setDate(new GregorianCalendar(2026, Calendar.MARCH, 1, 15, 4, 5).getTime());
        kept.setWeight(81.3);
        kept.setBodyFat(22.5);
        kept.setBodyWater(51.2);
        kept.setVisceralFatLevel(9.0);
        kept.setMuscleMass(38.4);
        kept.setBoneWeight(3.3);
        kept.setDeviceId("SCALE-8");
        // Every field, including the date to the second, reads back unchanged from the database.
        DataBaseManager.insertWeightInfo(app, kept);
        ScaleData read = DataBaseManager.getWeightInfo(app).get(0);
        assertEquals(kept.getDate(), read.getDate());
        assertEquals("SCALE-8 81.3 22.5 51.2 9.0 38.4 3.3", read.getDeviceId() + " " + read.getWeight() + " " + read.getBodyFat() + " "
                + read.getBodyWater() + " " + read.getVisceralFatLevel() + " " + read.getMuscleMass() + " " + read.getBoneWeight());

        ProfileTest.register("me@example.com", "홍길동");
        Robolectric.buildActivity(MainActivity.class).setup();
        // After login, MainActivity uploads the stored reading as unidentified with its device id,
        // then empties the local table.
        Screens.until(() -> unknown().size() == 1);
        assertEquals("SCALE-8", server.account("me@example.com").unknownWeights.get(0).get("device_id").getAsString());
        Screens.until(() -> DataBaseManager.getWeightInfo(app).isEmpty());
    }
}
