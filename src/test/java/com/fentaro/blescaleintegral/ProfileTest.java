/*
 * Tests the profile form, RegisterProfileActivity. The form opens after a new account's first
 * login and again from the drawer for editing. Static helpers fill the form the way a user does
 * and are reused by other test classes: pickBirthday drives the date dialog, save fills and
 * submits, and register chains sign-up, login and save. Results are checked on both the test
 * server's account and the UserProfile singleton. A photo test feeds the form's image picker
 * through the Gallery content provider, which serves one row pointing at a file the test writes.
 * The last test covers the drawer for a guest and the avatar URL fetched for a signed-in user.
 */
package com.fentaro.blescaleintegral;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentaro.blescaleintegral.activity.MainActivity;
import com.fentaro.blescaleintegral.activity.RegisterProfileActivity;
import com.ixtevio.model.UserProfile;
import com.ixtevio.server.CasServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static com.fentaro.blescaleintegral.AccountTest.click;
import static com.fentaro.blescaleintegral.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /** Picks a birthday the way a user does: the field opens the date picker, confirm sets it. */
    static void pickBirthday(Activity a, int year, int month, int day) {
        // Tapping the birthday field opens an AlertDialog. Its DatePicker is found by walking the
        // dialog's view tree, because the dialog exposes it only as a child view.
        click(a, R.id.tvBirthday);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        findPicker(picker.getWindow().getDecorView()).updateDate(year, month, day);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the posted confirm callback, so the birthday field is updated
        // when this helper returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first DatePicker under v, or null when the tree holds
     * none.
     */
    private static DatePicker findPicker(android.view.View v) {
        if (v instanceof DatePicker) {
            return (DatePicker) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                DatePicker p = findPicker(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Signs up, logs in and fills the profile form login opens; returns the form. */
    static RegisterProfileActivity register(String email, String name) throws Exception {
        // The cast holds because, for an account with no profile yet, login opens the profile
        // form.
        RegisterProfileActivity form = (RegisterProfileActivity) AccountTest.signUpAndLogIn(email, "secret1");
        save(form, name);
        return form;
    }

    /** Fills the profile form in (1990-05-17, 여성, 172 cm) and saves it. */
    static void save(Activity form, String name) throws Exception {
        type(form, R.id.etNickname, name);
        // Month index 4 is the fifth month, since DatePicker months count from zero. The saved
        // birthday therefore reads with month 05.
        pickBirthday(form, 1990, 4, 17);
        ((Spinner) form.findViewById(R.id.spinGender)).setSelection(1);
        type(form, R.id.etHeight, "172");
        click(form, R.id.btnSave);
        Screens.until(() -> Screens.dialog().contains("프로필을 저장했습니다."));
    }

    @Test
    public void registeringTheProfileStoresItAndOpensTheMainScreen() throws Exception {
        RegisterProfileActivity form = register("me@example.com", "홍길동");
        CasServer.Account account = server.account("me@example.com");
        // The height typed as "172" is stored as the number 172.0.
        assertEquals("홍길동 1990-05-17 1 172.0", account.username + " " + account.birthday + " " + account.gender + " " + account.height);
        assertEquals("홍길동", UserProfile.getInstance().getUsername());
        assertEquals("1990-05-17", UserProfile.getInstance().getBirthday());
        // Confirming the save dialog moves on to MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals(MainActivity.class, Screens.next(form).getClass());

        // After logout, a login for an account that already has a profile goes straight to
        // MainActivity and skips the form.
        UserProfile.getInstance().logout();
        assertEquals(MainActivity.class, AccountTest.logIn("me@example.com", "secret1").getClass());
    }

    @Test
    public void theFormRejectsAMissingNameBirthdayOrHeight() throws Exception {
        RegisterProfileActivity form = (RegisterProfileActivity) AccountTest.signUpAndLogIn("me@example.com", "secret1");
        // Checks run in order: nickname, birthday, then height. Each message only appears once the
        // earlier fields are filled.
        click(form, R.id.btnSave);
        assertTrue(Screens.dialog().contains(form.getString(R.string.error_nickname_register_profile)));
        type(form, R.id.etNickname, "홍길동");
        click(form, R.id.btnSave);
        assertTrue(Screens.dialog().contains(form.getString(R.string.error_birth_register_profile)));
        pickBirthday(form, 1990, 4, 17);
        // An empty, non-numeric or zero height each gets the same error.
        for (String height : new String[]{"", "abc", "0"}) {
            type(form, R.id.etHeight, height);
            click(form, R.id.btnSave);

            assertTrue(Screens.dialog().contains(form.getString(R.string.error_height_register_profile)));
        }
        // The username is still null, so none of the rejected saves reached the server.
        assertEquals(null, server.account("me@example.com").username);
    }

    @Test
    public void theProfileIsEditedFromTheDrawer() throws Exception {
        register("me@example.com", "홍길동");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the drawer shows the saved nickname. Tapping it reopens the form in edit mode.
        click(main, R.id.ibMenu);
        assertEquals("홍길동", ((TextView) main.findViewById(R.id.tvNickname)).getText().toString());
        click(main, R.id.tvNickname);
        RegisterProfileActivity edit = Screens.next(main);
        assertEquals(edit.getString(R.string.edit_profile), ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("1990-05-17", ((TextView) edit.findViewById(R.id.tvBirthday)).getText().toString());
        // Edit mode restores the saved birthday and gender row 1 from the profile.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spinGender)).getSelectedItemPosition());
        type(edit, R.id.etNickname, "길동");
        click(edit, R.id.btnSave);
        Screens.until(() -> Screens.dialog().contains("프로필을 저장했습니다."));
        assertEquals("길동", server.account("me@example.com").username);
    }

    /** The gallery's content provider, as the host would hold it: one picked image. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the provider instance that Robolectric creates can read it. It must be set
         * before the form queries the provider.
         */
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns the same single row, whatever the URI. Its DATA column holds the
            // file path.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{"image:5", path});
            return c;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aPickedPhotoIsResizedAndUploadedWithTheProfile() throws Exception {
        RegisterProfileActivity form = (RegisterProfileActivity) AccountTest.signUpAndLogIn("me@example.com", "secret1");
        click(form, R.id.rlayoutImage);
        // The first tap only requests storage read permission.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(form).getLastRequestedPermission().requestedPermissions);
        // A denied result shows a dialog naming the storage read permission.
        form.onRequestPermissionsResult(99, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Screens.dialog().contains("저장공간 읽기 권한"));

        // Once the permission is granted, the same tap starts an ACTION_PICK for images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(form, R.id.rlayoutImage);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());

        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/5"));
        // A file of plain text, with invalid image data disallowed, makes decoding fail. The
        // failure shows up as a "Profile" log entry beginning "resize : 실패".
        Files.write(photo.toPath(), "no image".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, picked);
        Screens.until(() -> ShadowLog.getLogsForTag("Profile").stream().anyMatch(l -> l.msg.startsWith("resize : 실패")));
        // A real 600×450 JPEG then decodes. Success shows up as a .jpeg file in the form's cache
        // directory.
        ImageIO.write(new BufferedImage(600, 450, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, picked);
        Screens.until(() -> form.getCacheDir().listFiles((d, n) -> n.endsWith(".jpeg")).length > 0);

        type(form, R.id.etNickname, "홍길동");
        pickBirthday(form, 1990, 4, 17);
        type(form, R.id.etHeight, "172");
        click(form, R.id.btnSave);
        // Waits for the save to start the next screen, which happens after the upload.
        Screens.until(() -> Screens.peekScreen() != null);
        CasServer.Account account = server.account("me@example.com");
        assertNotNull(account.image);
        // The profile URL comes from the server base URL with "api/v1/" replaced by "media/",
        // followed by the account id and ".jpg".
        assertEquals(server.baseUrl().replace("api/v1/", "media/") + account.id + ".jpg", UserProfile.getInstance().getProfileURLString());
    }

    @Test
    public void theMainScreenFetchesTheAvatarAndNamesTheUser() throws Exception {
        // Without a login, the drawer shows the need_login text instead of a nickname.
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(guest, R.id.ibMenu);
        assertEquals(guest.getString(R.string.need_login), ((TextView) guest.findViewById(R.id.tvNickname)).getText().toString());

        register("me@example.com", "홍길동");
        // The server gets image bytes and the local URL is cleared, so the next MainActivity has
        // to fetch the URL again.
        server.account("me@example.com").image = new byte[]{1, 2, 3};
        UserProfile.getInstance().setProfileURLString(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.until(() -> UserProfile.getInstance().getProfileURLString() != null);
        assertTrue(UserProfile.getInstance().getProfileURLString().endsWith("/media/" + server.account("me@example.com").id + ".jpg"));
    }
}
