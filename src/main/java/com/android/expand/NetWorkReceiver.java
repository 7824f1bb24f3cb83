/*
 * Tracks connectivity and signal quality, and reports whether a network is present to native code
 * through receviedNetWork, which this class always invokes on the GL thread of
 * AppActivity.appActivity. Static fields hold the system services and the cached cellular level,
 * so initNetworkMonitor must run before checkNetworkState, getSignalLevel or the listen toggles,
 * while onReceive refills connectivityManager on each broadcast. The phone-state listener
 * recomputes signalLevel as the radio reports changes. getSignalLevel returns that cached value
 * unless Wi-Fi is active, in which case it reads RSSI directly. Levels run from 0 (no network) to
 * 3.
 */
package com.android.expand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.cocos2dx.javascript.AppActivity;

public class NetWorkReceiver extends BroadcastReceiver {

	public NetWorkReceiver() {
	}

	/**
	 * Native hook that receives 2 when an active network exists and 0 when none does, the only two
	 * values sent from this class.
	 */
	native public static void receviedNetWork(int state);

	public static ConnectivityManager connectivityManager;

	public static SignalStrengthListener signalStrengthListener;

	public static TelephonyManager telephonyManager;
	/**
	 * Cellular level cached by the listener; it starts at 3, so mobile data reports full strength
	 * until the first signal callback.
	 */
	public static int signalLevel = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// Broadcasts that arrive before the activity is set are ignored; otherwise the report
			// is posted to the GL thread.
			if (AppActivity.appActivity != null)
				AppActivity.appActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						if (networkInfo != null) {
							receviedNetWork(2);
						} else {
							receviedNetWork(0);
						}
					}
				});
		} catch (Exception e) {

		}
	}

	/**
	 * -1 matches neither reported state, so the first checkNetworkState call always notifies
	 * native code.
	 */
	public static int lastNetworkState = -1;

	/**
	 * Polls the active network and notifies native code only when the 0/2 state differs from the
	 * previous poll, returning the state either way; connectivityManager must already be set by
	 * initNetworkMonitor or by a broadcast.
	 */
	public static int checkNetworkState() {

		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		int state = networkInfo == null ? 0 : 2;

		if (lastNetworkState != state) {
			lastNetworkState = state;
			AppActivity.appActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (networkInfo != null) {
						receviedNetWork(2);
					} else {
						receviedNetWork(0);
					}
				}
			});
		}
		return state;
	}

	private static String[] operatorCodes = { "46000", "46001", "46003" };
	/**
	 * -2 means no matched operator, -1 means an unmatched operator on a CDMA, EDGE or GPRS
	 * subtype, and 0 to 2 index operatorCodes.
	 */
	private static int operatorIndex = -2;

	public static int getSignalLevel() {
		int level = 3;
		try {
			NetworkInfo connectivityInfo = connectivityManager.getActiveNetworkInfo();
			// With no active network, level becomes 0, the getType call below throws, the catch
			// absorbs it, and 0 is returned.
			level = (connectivityInfo == null ? 0 : 3);
			if (connectivityInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) AppActivity.appActivity.getApplicationContext().getSystemService(
						Context.WIFI_SERVICE);
				WifiInfo info = wifiManager.getConnectionInfo();
				int rssi = info.getRssi();
				// For example, RSSI -40 gives 3, -70 gives 2 and -95 gives 1.
				level = (rssi > -50 ? 3 : (rssi > -90 ? 2 : 1));
			} else {
				level = signalLevel;
			}
		} catch (Exception e) {
		}
		return level;
	}

	public static void stopSignalListening() {
		telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
	}

	public static void startSignalListening() {
		telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	private static void updateOperatorIndex() {
		String op = telephonyManager.getNetworkOperator();
		if (op != null) {
			for (int i = 0; i < operatorCodes.length; i++) {
				if (op.equals(operatorCodes[i])) {
					operatorIndex = i;
					return;
				}
			}
		}
		// Reached only when no operator code matched; the subtype check then separates -1 from -2.
		operatorIndex = -2;
		NetworkInfo connectivityInfo = connectivityManager.getActiveNetworkInfo();
		if (connectivityInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA
				|| connectivityInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
				|| connectivityInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
			operatorIndex = -1;
			return;
		}
	}

	public static void initNetworkMonitor() {
		connectivityManager = (ConnectivityManager) AppActivity.appActivity.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		signalStrengthListener = new SignalStrengthListener();
		telephonyManager = (TelephonyManager) AppActivity.appActivity.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	private static class SignalStrengthListener extends PhoneStateListener {

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			try {
				signalLevel = 3;
				// On LTE the tenth space-separated token of the SignalStrength text is parsed; a
				// missing or non-numeric token throws, which leaves the level at 3.
				if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
					String[] parts = signalStrength.toString().split(" ");
					int strength = Integer.parseInt(parts[9]);
					if (strength < -112) {
						signalLevel = 1;
					}
				} else {
					updateOperatorIndex();
					if (operatorIndex == 0 || operatorIndex == -1) {
						int asu = signalStrength.getGsmSignalStrength();
						// Converts GSM ASU to dBm: asu 5 gives -103 and stays at level 3, while
						// asu 4 gives -105 and drops to 1.
						int signalStrengthDbm = 2 * asu - 113;
						if (signalStrengthDbm < -103) {
							signalLevel = 1;
						}
					} else if (operatorIndex == 1) {
						int cdmaDbm = signalStrength.getCdmaDbm();
						if (cdmaDbm <= -95) {
							signalLevel = 1;
						}
					} else if (operatorIndex == 2) {
						int evdoDbm = signalStrength.getEvdoDbm();
						if (evdoDbm <= -95) {
							signalLevel = 1;
						}
					} else if (operatorIndex == -2) {
						// An unmatched operator on a subtype outside CDMA, EDGE and GPRS reports
						// level 0.
						signalLevel = 0;
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
