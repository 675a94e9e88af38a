package com.bridevel.android;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The application under Robolectric (it takes "Test" + the manifest's application class): the
 * app's own MyApplication, which after each test lets the requests still under way come back, so
 * that no answer of one test reaches the screens of the next.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Backend.quiet();
    }
}
