package com.fentaro.blescaleintegral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What Start runs: the app from its launcher, printing the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        android.app.Activity reached = Screens.launch();
        System.out.println("start: account server replacement at " + System.getProperty("cas.base_url"));
        System.out.println("start: reached " + Screens.describe(reached));
    }
}
