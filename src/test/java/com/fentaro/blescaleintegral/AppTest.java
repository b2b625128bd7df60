package com.fentaro.blescaleintegral;

import com.ixtevio.server.CasServer;

import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.ixtevio.ble.BleManager;
import com.ixtevio.ble.CasBlePasswordManager;
import com.ixtevio.model.UserProfile;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Base of the tests that run the app: each starts as a new process would, with an empty account
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected CasServer server;

    @Before
    public void startServer() throws Exception {
        server = Screens.server();
        Screens.signApp();
        newProcess();
    }

    /**
     * Robolectric keeps static fields from one test to the next, where a device would start a new
     * process: the app's singletons and dialogs are dropped and the application built
     * again.
     */
    static void newProcess() throws Exception {
        String[][] statics = {
                {UserProfile.class.getName(), "mUserProfile"},
                {CasBlePasswordManager.class.getName(), "instance"},
                {BleManager.class.getName(), "mSharedManager"},
                {DialogManager.class.getName(), "commonDlg", "pwDlg", "pDlg", "timeDlg"}};
        for (String[] names : statics) {
            for (int i = 1; i < names.length; i++) {
                Field field = Class.forName(names[0]).getDeclaredField(names[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        RuntimeEnvironment.getApplication().onCreate();
    }
}
