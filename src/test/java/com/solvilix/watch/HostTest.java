package com.solvilix.watch;

import org.junit.After;

/** Base of the tests that run the app's screens: the test's host, stopped after each test. */
public abstract class HostTest {
    protected AppHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }
}
