/*
 * Starts AppActivity under Robolectric and checks the wiring done at launch. The application class
 * must be MyMultiDexApplication, AppActivity.app and the GooglePay context must both point at the
 * activity, and the Google billing init must fail and be logged.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.framework.pay.GooglePay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsAppActivityAndJoinsItsParts() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyMultiDexApplication);
        assertSame(activity, AppActivity.app);
        assertSame(activity, GooglePay.getContext());
        // no Play Store here: the billing connection answers BILLING_UNAVAILABLE (3)
        assertTrue(ShadowLog.getLogsForTag("AnalyticsControl").stream()
                .anyMatch(log -> log.msg.contains("init_google") && log.msg.contains("failed:3")));
        // The failed setup leaves the real billing client not ready; the pay tests swap in
        // PaidBillingClient to get a ready one.
        assertEquals(false, GooglePay.getInstance().getBillingClient().isReady());
    }
}
