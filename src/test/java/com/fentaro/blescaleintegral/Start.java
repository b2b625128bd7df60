package com.fentaro.blescaleintegral;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: launches the app under Robolectric and prints the screen it reaches.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "start: OK" : "start: FAILED");
        // Robolectric leaves non-daemon threads behind, so the JVM is ended here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
