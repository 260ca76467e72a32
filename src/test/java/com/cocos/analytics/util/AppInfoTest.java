/*
 * Checks under Robolectric that AppInfo.getVersionName returns an empty string for a package whose
 * manifest has no versionName, on a first call and again on a second.
 */
package com.cocos.analytics.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void versionNameOfAPackageWithoutOneReadsEmptyOnEveryCall() {
        // the manifest declares no versionName
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", AppInfo.getVersionName(context));
        assertEquals("", AppInfo.getVersionName(context));
    }
}
