package com.evrania;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import stubserver.ApiServer;

/** Starts the stand-in web API server before the tests (and the start) and stops it after them. */
public class ApiServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        // JUnit calls this once before the first test, so every test finds the server up.
        ApiServer.start();
    }

    @Override
    public void testRunFinished(Result result) {
        // Called once after the last test, whatever the tests' outcome.
        ApiServer.stop();
    }
}
