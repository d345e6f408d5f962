package com.sec.android.app.voicerecorder.host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests: each runs on the host glue, set up as for the start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Before
    public void setUpHost() {
        Host.setUp();
    }

    @After
    public void tearDownHost() {
        Host.tearDown();
    }
}
