/*
 * Tests the migration screen, which copies weight readings from an older account into a newly
 * signed-up one. Each test signs up, opens MigrateActivity from MainActivity's drawer and submits
 * an old email and password. It then checks the dialog text and the number of readings the test
 * server holds for the new account. Server calls finish asynchronously, so results are awaited
 * with Screens.until. For a family account the screen lists its members in a spinner and turns the
 * password field on or off depending on the member chosen.
 */
package com.fentaro.blescaleintegral;

import android.widget.EditText;
import android.widget.Spinner;

import com.fentaro.blescaleintegral.activity.MainActivity;
import com.fentaro.blescaleintegral.activity.MigrateActivity;
import com.ixtevio.server.CasServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.fentaro.blescaleintegral.AccountTest.click;
import static com.fentaro.blescaleintegral.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MigrateTest extends AppTest {

    /** Logs a new account in and opens the migrate screen from the drawer. */
    private MigrateActivity open() throws Exception {
        AccountTest.signUpAndLogIn("me@example.com", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layoutMigrate);
        // Screens.next returns the activity that the drawer tap started. Its pending fragment
        // transactions are run so its fields exist before typing.
        MigrateActivity migrate = Screens.next(main);
        migrate.getSupportFragmentManager().executePendingTransactions();
        return migrate;
    }

    private void submit(MigrateActivity migrate, String email, String password) {
        type(migrate, R.id.etEmail, email);
        type(migrate, R.id.etPassword, password);
        click(migrate, R.id.submitButton);
    }

    /** Picks a row the way a tap does: the spinner lays the row out, then reports it. */
    private static void choose(Spinner spinner, int position) {
        // Without the layout pass the selection would not be dispatched to the screen's listener,
        // and the password field would keep its state.
        spinner.setSelection(position, false);
        Screens.layout((android.app.Activity) spinner.getContext());
    }

    private int readings() {
        // Counts readings on the server for the new account. This is zero until a migration
        // succeeds.
        return server.account("me@example.com").weights.size();
    }

    @Test
    public void aBadEmailOrShortPasswordSendsNothing() throws Exception {
        MigrateActivity migrate = open();
        // An address without "@" is rejected on the screen. A three-character password then fails
        // the four-character minimum, and neither attempt sends anything.
        submit(migrate, "old.single", "oldpass1");
        assertTrue(Screens.dialog().contains("이메일을 잘 못 입력하셨습니다."));
        submit(migrate, "old.single@example.com", "old");
        assertTrue(Screens.dialog().contains("비밀번호는 4자리 이상입니다."));
        assertEquals(0, readings());
    }

    @Test
    public void theSingleOldAccountMovesItsReadings() throws Exception {
        MigrateActivity migrate = open();
        // The single old account holds two readings, and both arrive on success.
        submit(migrate, "old.single@example.com", "옛암호2");
        Screens.until(() -> Screens.dialog().contains("마이그레이션이 완료되었습니다."));
        assertEquals(2, readings());
        // Confirming the success dialog closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(migrate.isFinishing());
    }

    @Test
    public void aWrongPasswordFails() throws Exception {
        MigrateActivity migrate = open();
        submit(migrate, "old.single@example.com", "wrongpass");
        Screens.until(() -> Screens.dialog().contains("마이그레이션에 실패하였습니다."));
        assertEquals(0, readings());
    }

    @Test
    public void aFamilyMemberMovesWithItsOwnPassword() throws Exception {
        MigrateActivity migrate = open();
        submit(migrate, "old.family@example.com", "family1");
        // The member spinner only appears after the server answers for a family email, so the test
        // waits for it.
        Screens.until(() -> migrate.findViewById(R.id.spinnerEmail) != null);
        Spinner members = migrate.findViewById(R.id.spinnerEmail);
        assertEquals("엄마 아이", members.getItemAtPosition(0) + " " + members.getItemAtPosition(1));
        EditText password = migrate.findViewById(R.id.etPassword);
        // Member 1 disables the password field and member 0 enables it again. Choosing in this
        // order shows the field changing both ways.
        choose(members, 1);
        assertFalse(password.isEnabled());
        choose(members, 0);
        assertTrue(password.isEnabled());

        // With member 0 selected and the password field empty, the screen asks for a password
        // before any request.
        click(migrate, R.id.submitButton);
        assertTrue(Screens.dialog().contains("비밀번호를 입력하세요."));
        // A wrong member password reaches the server and fails with no readings moved. The right
        // one then moves two.
        password.setText("nope");
        click(migrate, R.id.submitButton);
        Screens.until(() -> Screens.dialog().contains("마이그레이션을 하지 못하였습니다."));
        assertEquals(0, readings());
        password.setText("mom1234");
        click(migrate, R.id.submitButton);
        Screens.until(() -> Screens.dialog().contains("마이그레이션에 성공했습니다."));
        assertEquals(2, readings());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(migrate.isFinishing());
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        MigrateActivity migrate = open();
        click(migrate, R.id.ibBack);
        assertTrue(migrate.isFinishing());
    }
}
