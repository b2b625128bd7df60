/*
 * Drives the account screens end to end under Robolectric against the server replacement. It
 * covers sign-up, log-in, the tutorial and splash order, terms and help, ID and password recovery,
 * password change, log-out and a refused token. The static helpers type into and click views by
 * id, and signUp, logIn and submit chain them into whole flows. Task-based checks follow every
 * opened screen in task.opened, which begins with LauncherActivity even when another screen is
 * launched, so they cover the order of screens as well as the end state. Replies are awaited with
 * Screens.until rather than asserted straight after a click.
 */
package com.fentaro.blescaleintegral;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fentaro.blescaleintegral.activity.ChangePasswordActivity;
import com.fentaro.blescaleintegral.activity.ChartActivity;
import com.fentaro.blescaleintegral.activity.FindIDActivity;
import com.fentaro.blescaleintegral.activity.FindPWActivity;
import com.fentaro.blescaleintegral.activity.JoinActivity;
import com.fentaro.blescaleintegral.activity.LauncherActivity;
import com.fentaro.blescaleintegral.activity.LoginActivity;
import com.fentaro.blescaleintegral.activity.MainActivity;
import com.fentaro.blescaleintegral.activity.RegisterProfileActivity;
import com.fentaro.blescaleintegral.activity.TitleWebViewActivity;
import com.fentaro.blescaleintegral.activity.TutorialActivity;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.ixtevio.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Sets rather than appends, so typing again into a field replaces the earlier value, as the
     * retry steps below rely on.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fires the view's click handling at once, without a touch event.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Signs up through JoinActivity and logs in through LoginActivity; returns the screen login opens. */
    static Activity signUpAndLogIn(String email, String password) throws Exception {
        signUp(email, password);
        return logIn(email, password);
    }

    /**
     * Ticks the terms box before submitting, since without it the form stops at the terms dialog;
     * the account is created but not logged in.
     */
    static void signUp(String email, String password) throws Exception {
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        type(join, R.id.etEmail, email);
        type(join, R.id.etPW, password);
        ((CheckBox) join.findViewById(R.id.checkbox)).setChecked(true);
        click(join, R.id.btnComplete);
        Screens.until(() -> Screens.dialog().contains("완료"));
    }

    static Activity logIn(String email, String password) throws Exception {
        // Cleared so that a toast from an earlier call cannot end the wait at once.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, email, password);
        // Ends on whichever comes first: a started screen on success or a toast on refusal.
        Screens.until(() -> Screens.peekScreen() != null
                || ShadowToast.getLatestToast() != null);
        // Null means refused; otherwise the started screen is returned, e.g.
        // RegisterProfileActivity for an account without a profile.
        return Screens.peekScreen() == null ? null : Screens.next(login);
    }

    /**
     * Fills and sends the login form of any screen holding etID, etPW and btnLogin, without
     * waiting for the reply.
     */
    static void submit(Activity login, String email, String password) {
        type(login, R.id.etID, email);
        type(login, R.id.etPW, password);
        click(login, R.id.btnLogin);
    }

    /** Home's back pressed twice leaves no screen of the app open. */
    static void backTwiceLeaves(Task task) throws Exception {
        task.top().onBackPressed();
        task.top().onBackPressed();
        task.until(task.screens::isEmpty);
    }

    @Test
    public void skippingTheTutorialLeadsToLogInThenTheProfileFormThenHome() throws Exception {
        // The account exists but is not logged in, so skipping on the first tutorial page leads to
        // the login screen.
        signUp("me@example.com", "secret1");
        Task task = Task.launch(TutorialActivity.class);
        ((ViewPager) task.top().findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.ibSkip).performClick();
        task.until(LoginActivity.class);
        submit(task.top(), "me@example.com", "secret1");
        // A new account has no profile, so login opens the profile form before home.
        task.until(RegisterProfileActivity.class);
        ProfileTest.save(task.top(), "홍길동");
        // Saving asks for confirmation, and the positive button completes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        task.until(MainActivity.class);
        assertEquals("홍길동", server.account("me@example.com").username);
        // Each screen was opened once, in this order, from the splash onward.
        assertEquals(Arrays.asList(LauncherActivity.class, TutorialActivity.class, LoginActivity.class,
                RegisterProfileActivity.class, MainActivity.class), task.opened);
        backTwiceLeaves(task);
    }

    @Test
    public void aLogInFromTheSplashOpensHomeOnceAndBackLeavesTheApp() throws Exception {
        // register leaves a complete profile and logout drops only the local session, so the next
        // login goes straight to home.
        ProfileTest.register("me@example.com", "홍길동");
        UserProfile.getInstance().logout();
        // Marks the tutorial done so the splash opens login rather than the tutorial.
        AppContext.putPref("pref_complete_tutorial", true);
        Task task = Task.launch(LoginActivity.class);
        submit(task.top(), "me@example.com", "secret1");
        task.until(MainActivity.class);
        backTwiceLeaves(task);
        // Asserted after leaving, so it also shows no further screen opened on the way out.
        assertEquals(Arrays.asList(LauncherActivity.class, LoginActivity.class, MainActivity.class), task.opened);
    }

    @Test
    public void theSplashDoesNotStayBehindTheProfileFormOrTheTutorial() throws Exception {
        // The account stays logged in for the rest of this check but has no profile, so the
        // launches below head to the profile form.
        signUpAndLogIn("me@example.com", "secret1");
        AppContext.putPref("pref_complete_tutorial", true);
        Task task = Task.launch(RegisterProfileActivity.class);
        // One back press empties the task, so no splash is left underneath.
        task.top().onBackPressed();
        task.until(task.screens::isEmpty);

        // With the tutorial unfinished, the splash opens the tutorial instead.
        AppContext.putPref("pref_complete_tutorial", false);
        task = Task.launch(TutorialActivity.class);
        task.top().onBackPressed();
        task.until(task.screens::isEmpty);
        // Backing out of the tutorial does not mark it complete.
        assertFalse(AppContext.getAppPref().getBoolean("pref_complete_tutorial", false));
        task = Task.launch(TutorialActivity.class);
        ViewPager pager = task.top().findViewById(R.id.viewPager);
        // false jumps to page 1 without a smooth scroll, so its child view is there straight away.
        pager.setCurrentItem(1, false);
        // Tapping the image on page 1 leads to the profile form, as the user is logged in without
        // a profile.
        pager.getChildAt(1).findViewById(R.id.ivTutorial).performClick();
        task.until(RegisterProfileActivity.class);
    }

    @Test
    public void signUpChecksEachFieldThenCreatesTheAccount() throws Exception {
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        type(join, R.id.etEmail, "new@example.com");
        type(join, R.id.etPW, "secret1");
        click(join, R.id.btnComplete);
        // With a valid e-mail and password but the box unticked, the terms dialog shows first.
        assertTrue(Screens.dialog().contains(join.getString(R.string.check_terms)));
        ((CheckBox) join.findViewById(R.id.checkbox)).setChecked(true);
        // Each later attempt breaks one field while keeping the others valid, so the dialog names
        // that field.
        type(join, R.id.etEmail, "not-an-email");
        click(join, R.id.btnComplete);
        assertTrue(Screens.dialog().contains(join.getString(R.string.wrong_email)));
        type(join, R.id.etEmail, "new@example.com");
        // A five-digit password is refused where "secret1" passes.
        type(join, R.id.etPW, "12345");
        click(join, R.id.btnComplete);
        assertTrue(Screens.dialog().contains(join.getString(R.string.wrong_pw)));
        // None of the refused forms reached the server.
        assertTrue(server.accounts.isEmpty());

        type(join, R.id.etPW, "secret1");
        click(join, R.id.btnComplete);
        Screens.until(() -> Screens.dialog().contains("회원 등록이 완료되었습니다"));
        assertNotNull(server.account("new@example.com"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Confirming the success dialog moves on to login.
        assertEquals(LoginActivity.class, Screens.next(join).getClass());

        // A second sign-up with the same e-mail, even with another password, fails with the
        // duplicate message.
        JoinActivity again = Robolectric.buildActivity(JoinActivity.class).setup().get();
        type(again, R.id.etEmail, "new@example.com");
        type(again, R.id.etPW, "other12");
        ((CheckBox) again.findViewById(R.id.checkbox)).setChecked(true);
        click(again, R.id.btnComplete);
        Screens.until(() -> Screens.dialog().contains("실패"));
        assertTrue(Screens.dialog().contains("이미 가입된 이메일입니다."));
    }

    @Test
    public void termsOpenInTheTitledWebPageAndHelpOpensAndCloses() throws Exception {
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        click(join, R.id.layoutTerms);
        // The terms row opens TitleWebViewActivity; its title and loaded URL come from the extras
        // JoinActivity passes.
        TitleWebViewActivity terms = Screens.next(join);
        assertEquals(join.getString(R.string.terms_and_condition), ((TextView) terms.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(Constants.TERMS_URL, shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        click(terms, R.id.ibBack);
        // The back button finishes the page, with JoinActivity still under it.
        assertTrue(terms.isFinishing());

        // The help row shows a dialog rather than a new screen.
        click(join, R.id.layoutTutorial);
        android.app.Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.ibClose).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void logInChecksTheEmailThePasswordAndOldAccounts() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A value without e-mail form is refused at once, with only the ID field filled.
        type(login, R.id.etID, "nobody");
        click(login, R.id.btnLogin);
        assertTrue(Screens.dialog().contains(login.getString(R.string.wrong_id)));

        // A fresh account logs in to the profile form, and the stored token is the one the server
        // issued.
        assertEquals(RegisterProfileActivity.class, signUpAndLogIn("me@example.com", "secret1").getClass());
        assertTrue(UserProfile.getInstance().isLogin());
        assertEquals(server.account("me@example.com").token, UserProfile.getInstance().getToken());

        // A wrong password opens nothing and leaves the failure toast.
        assertNull(logIn("me@example.com", "wrong12"));
        assertEquals("로그인에 실패했습니다.", ShadowToast.getTextOfLatestToast());
        // An e-mail the server replacement answers as an old account is refused with the
        // old-account toast.
        assertNull(logIn("old.single@example.com", "oldpass1"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("구 계정이 존재합니다."));

        // login is the screen built at the start, still usable after the other logins.
        click(login, R.id.layoutFindID);
        assertEquals(FindIDActivity.class, Screens.next(login).getClass());
    }

    @Test
    public void findIdTellsTheIdIsTheEmail() throws Exception {
        FindIDActivity find = Robolectric.buildActivity(FindIDActivity.class).setup().get();
        type(find, R.id.etEmail, "bad");
        click(find, R.id.btnConfirm);
        assertTrue(Screens.dialog().contains(find.getString(R.string.wrong_email)));
        // This e-mail was never signed up here, yet the ID message shows.
        type(find, R.id.etEmail, "me@example.com");
        click(find, R.id.btnConfirm);
        assertTrue(Screens.dialog().contains(find.getString(R.string.find_id_message)));
        // No progress dialog is left open after the message.
        assertFalse(DialogManager.isShowingProgress());
    }

    @Test
    public void passwordResetIsRequestedForKnownEmailsOnly() throws Exception {
        signUpAndLogIn("me@example.com", "secret1");
        FindPWActivity find = Robolectric.buildActivity(FindPWActivity.class).setup().get();
        type(find, R.id.etEmail, "bad");
        click(find, R.id.btnConfirm);
        assertTrue(Screens.dialog().contains("이메일 형식이 잘 못 되었습니다."));
        // An unknown e-mail fails only after the request, unlike the format check above.
        type(find, R.id.etEmail, "unknown@example.com");
        click(find, R.id.btnConfirm);
        Screens.until(() -> Screens.dialog().contains("실패하였습니다"));
        type(find, R.id.etEmail, "me@example.com");
        click(find, R.id.btnConfirm);
        Screens.until(() -> Screens.dialog().contains("요청하였습니다"));
        // Only the known e-mail reached the server's reset list.
        assertEquals("[me@example.com]", server.passwordRequests.toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Confirming the dialog closes the screen.
        assertTrue(find.isFinishing());
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatLogsIn() throws Exception {
        signUpAndLogIn("me@example.com", "secret1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Five characters are refused as too short before the two fields are compared.
        type(change, R.id.etNextPW, "short");
        type(change, R.id.etNextRePW, "short");
        click(change, R.id.btnChange);
        assertEquals(change.getString(R.string.error_too_short_password), ShadowToast.getTextOfLatestToast());
        // A valid new password with a different repeat gives the mismatch toast.
        type(change, R.id.etNextRePW, "other12");
        type(change, R.id.etNextPW, "newpass1");
        click(change, R.id.btnChange);
        assertEquals(change.getString(R.string.password_not_equal), ShadowToast.getTextOfLatestToast());
        type(change, R.id.etNextRePW, "newpass1");
        click(change, R.id.btnChange);
        // Success shows as an AlertDialog message, read through its shadow.
        Screens.until(() -> "비밀번호가 변경되었습니다.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // After the change the old password is refused and the new one accepted.
        assertNull(logIn("me@example.com", "secret1"));
        assertNotNull(logIn("me@example.com", "newpass1"));
    }

    @Test
    public void logOutAsksFirstThenClearsTheAccount() throws Exception {
        ProfileTest.register("me@example.com", "홍길동");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutSetting).performClick();
        // Runs the settings tab's pending fragment transaction so layoutLogout is in the view tree
        // before it is clicked.
        main.getSupportFragmentManager().executePendingTransactions();
        click(main, R.id.layoutLogout);
        // Declining leaves the session in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertTrue(UserProfile.getInstance().isLogin());
        click(main, R.id.layoutLogout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertFalse(UserProfile.getInstance().isLogin());
        // Confirming clears the stored token, resets profile values such as height to 0 and starts
        // the login screen.
        assertNull(AppContext.getAppPref().getString("token", null));
        assertEquals(0, UserProfile.getInstance().getHeight(), 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedTokenShowsTheServerError() throws Exception {
        signUpAndLogIn("me@example.com", "secret1");
        // Emptying the server makes the token from the login unknown to it.
        server.reset();
        ShadowToast.reset();
        Robolectric.buildActivity(ChartActivity.class).setup();
        Screens.until(() -> ShadowToast.getLatestToast() != null);
        // The chart screen's refused request shows the general server error toast.
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.error_message_server), ShadowToast.getTextOfLatestToast());
    }
}
