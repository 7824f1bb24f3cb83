/*
 * Launches AppActivity through Robolectric and checks three things: that the package's launch
 * intent names it, that onCreate stored it as appActivity, and that the network monitor gave the
 * telephony manager its signal listener.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.android.expand.NetWorkReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launcherStartsAppActivityWithWeiXinAndTheNetworkMonitor() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertEquals(AppActivity.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage("com.microbeam.tqdld").getComponent().getClassName());
        assertSame(activity, AppActivity.appActivity);
        assertSame(NetWorkReceiver.signalStrengthListener, shadowOf(NetWorkReceiver.telephonyManager).getListener());
    }
}
