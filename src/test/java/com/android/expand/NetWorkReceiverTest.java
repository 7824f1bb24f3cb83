/*
 * Robolectric tests of NetWorkReceiver. A shadow records each state passed to the native
 * receviedNetWork. start resets the receiver's static fields and launches AppActivity, whose
 * onCreate starts the monitor. Each test then sets up the shadowed connectivity, wifi and
 * telephony services and checks the states reported, checkNetworkState, getSignalLevel or the
 * static signalLevel. The resets keep one test's states and levels from reaching another, because
 * they all live in static fields.
 */
package com.android.expand;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.SignalStrength;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetWorkReceiverTest.ShadowNetWorkReceiver.class)
public class NetWorkReceiverTest {

    /** Sees the calls of the native method, which the engine's library serves on a device. */
    @Implements(NetWorkReceiver.class)
    public static class ShadowNetWorkReceiver extends ShadowBroadcastReceiver {
        /**
         * Static, so start clears it before each test; values are stored in call order.
         */
        static final List<Integer> states = new ArrayList<>();

        @Implementation
        public static void receviedNetWork(int state) {
            states.add(state);
        }
    }

    private AppActivity activity;
    private ShadowTelephonyManager phone;

    @Before
    public void start() {
        ShadowNetWorkReceiver.states.clear();
        // -1 is neither of the states the tests see (2 for wifi, 0 for no network), so the first
        // report counts as a change.
        NetWorkReceiver.lastNetworkState = -1;
        // A known starting level, so a test that expects the level to change can see it move.
        NetWorkReceiver.signalLevel = 3;
        // setup runs AppActivity.onCreate, which calls initNetworkMonitor; phone is read from
        // NetWorkReceiver after this.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        phone = shadowOf(NetWorkReceiver.telephonyManager);
    }

    /** A connected network of the given type, or none for a negative type. */
    private void network(int type, int subtype) {
        // Set on the receiver's own ConnectivityManager, so what the receiver reads next is this
        // network.
        shadowOf(NetWorkReceiver.connectivityManager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private void broadcast() {
        // sendBroadcast only queues the intent; idling the main looper delivers it to the
        // registered receivers before the test goes on.
        activity.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityBroadcastTellsNativeCodeOnceTheActivityExists() {
        network(TYPE_WIFI, 0);
        broadcast();
        network(-1, 0);
        broadcast();
        // With no activity, the third broadcast reports nothing. The list holds 2 from wifi and 0
        // from no network.
        AppActivity.appActivity = null;
        broadcast();

        assertEquals(List.of(2, 0), ShadowNetWorkReceiver.states);
    }

    @Test
    public void checkNetworkStateTellsNativeCodeOnTheFirstCallAndOnChangesOnly() {
        network(TYPE_WIFI, 0);
        assertEquals(2, NetWorkReceiver.checkNetworkState());
        // The repeat still returns 2 but reports nothing, because the state has not changed.
        assertEquals(2, NetWorkReceiver.checkNetworkState());
        network(-1, 0);
        assertEquals(0, NetWorkReceiver.checkNetworkState());
        // Runs anything the receiver posted to the main looper, so a report posted there is in the
        // list too.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(2, 0), ShadowNetWorkReceiver.states);
    }

    @Test
    public void signalLevelIsZeroOfflineWifiRssiBandsOnWifiAndTheListenersLevelOnMobile() {
        network(-1, 0);
        // Offline gives 0, even though signalLevel still holds 3 from start.
        assertEquals(0, NetWorkReceiver.getSignalLevel());

        network(TYPE_WIFI, 0);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // One RSSI sample per band: the expected level falls from 3 to 1 as the RSSI drops from
        // -40 to -95 dBm.
        int[][] rssiLevels = { { -40, 3 }, { -70, 2 }, { -95, 1 } };
        for (int[] rssiLevel : rssiLevels) {
            shadowOf(info).setRssi(rssiLevel[0]);
            // The info is set again after each RSSI change, so the manager returns the new
            // reading.
            shadowOf(wifi).setConnectionInfo(info);
            assertEquals(rssiLevel[1], NetWorkReceiver.getSignalLevel());
        }

        network(TYPE_MOBILE, NETWORK_TYPE_UMTS);
        // On mobile the result is the stored signalLevel, set here as the listener would set it.
        NetWorkReceiver.signalLevel = 1;
        assertEquals(1, NetWorkReceiver.getSignalLevel());
    }

    /** A reading with the given GSM ASU, CDMA and EVDO dBm, and LTE dBm as the tenth token of its text. */
    private static SignalStrength signal(final int gsmAsu, final int cdmaDbm, final int evdoDbm, final int lteDbm) {
        // Overrides only the getters these tests read. Split on spaces, toString gives
        // "SignalStrength:" at index 0 and eight zeros at indices 1 to 8, so lteDbm is at index 9.
        return new SignalStrength() {
            @Override
            public int getGsmSignalStrength() {
                return gsmAsu;
            }

            @Override
            public int getCdmaDbm() {
                return cdmaDbm;
            }

            @Override
            public int getEvdoDbm() {
                return evdoDbm;
            }

            @Override
            public String toString() {
                return "SignalStrength: 0 0 0 0 0 0 0 0 " + lteDbm;
            }
        };
    }

    @Test
    public void lteReadingSetsTheLevelOnlyWhileListening() {
        SignalStrength strong = signal(31, -50, -50, -100);
        phone.setNetworkType(NETWORK_TYPE_LTE);
        // The shadow hands the reading to the registered listener at once, so the level changes
        // without idling. An LTE reading of -120 dBm gives 1.
        phone.setSignalStrength(signal(31, -50, -50, -120));
        assertEquals(1, NetWorkReceiver.signalLevel);

        NetWorkReceiver.stopSignalListening();
        phone.setSignalStrength(strong);
        // After stopSignalListening the shadow has no listener to call, so the strong reading
        // leaves the level at 1.
        assertEquals(1, NetWorkReceiver.signalLevel);

        NetWorkReceiver.startSignalListening();
        phone.setSignalStrength(strong);
        // Listening again, the -100 dBm reading gives 3.
        assertEquals(3, NetWorkReceiver.signalLevel);
    }

    private int levelFor(String operator, int subtype, SignalStrength signalStrength) {
        // Operator and subtype are set before the reading arrives, so the listener judges the
        // reading with both in place.
        phone.setNetworkOperator(operator);
        network(TYPE_MOBILE, subtype);
        phone.setSignalStrength(signalStrength);
        return NetWorkReceiver.signalLevel;
    }

    @Test
    public void eachOperatorIsJudgedByItsOwnReading() {
        // The telephony network type stays UMTS for every case below; only the operator, subtype
        // and reading change.
        phone.setNetworkType(NETWORK_TYPE_UMTS);

        // Operator 46000 goes by GSM ASU: 5 gives 3 and 4 gives 1, while CDMA and EVDO read a
        // strong -50.
        assertEquals(3, levelFor("46000", NETWORK_TYPE_UMTS, signal(5, -120, -120, 0)));
        assertEquals(1, levelFor("46000", NETWORK_TYPE_UMTS, signal(4, -50, -50, 0)));
        // Operator 99999 on EDGE is also judged by the GSM ASU of 4.
        assertEquals(1, levelFor("99999", NETWORK_TYPE_EDGE, signal(4, -50, -50, 0)));
        // Operator 46001 goes by CDMA dBm and 46003 by EVDO dBm: -95 gives 1 even with a GSM ASU
        // of 31.
        assertEquals(1, levelFor("46001", NETWORK_TYPE_UMTS, signal(31, -95, -50, 0)));
        assertEquals(1, levelFor("46003", NETWORK_TYPE_UMTS, signal(31, -50, -95, 0)));
        // Operator 99999 on UMTS gives 0, however strong the readings are.
        assertEquals(0, levelFor("99999", NETWORK_TYPE_UMTS, signal(31, -50, -50, 0)));
    }
}
