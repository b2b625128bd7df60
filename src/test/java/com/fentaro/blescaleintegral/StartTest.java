/*
 * Checks that launching the app on a first run goes from the launch screen to the tutorial screen.
 */
package com.fentaro.blescaleintegral;

import com.fentaro.blescaleintegral.activity.TutorialActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void firstRunRoutesFromTheSplashToTheTutorial() throws Exception {
        assertEquals(TutorialActivity.class, Screens.launch().getClass());
    }
}
