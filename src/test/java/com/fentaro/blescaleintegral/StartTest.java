package com.fentaro.blescaleintegral;

import com.fentaro.blescaleintegral.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunRoutesFromTheSplashToTheTutorial() throws Exception {
        assertEquals(TutorialActivity.class, Screens.launch().getClass());
    }
}
