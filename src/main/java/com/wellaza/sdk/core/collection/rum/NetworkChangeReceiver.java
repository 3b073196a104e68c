/*
 * Tracks the active network for RUM. initialize() stores a snapshot of the active NetworkInfo in a
 * static field. Each connectivity broadcast replaces that snapshot and reports the old and new
 * network type names to DDRumManager. getCurrentNetworkType() and getCarrierName() read the stored
 * snapshot rather than querying the system each time. Mobile connections are named by their
 * telephony subtype, such as "LTE".
 */
package com.wellaza.sdk.core.collection.rum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.wellaza.sdk.core.DDSDKCore;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Shared by all static methods and by every receiver instance. It is null before initialize()
     * runs and whenever there is no active network.
     */
    private static NetworkInfo _activeNetworkInfo;

    /**
     * Any subtype not listed here, including newer ones, is reported as "UNKNOWN".
     */
    private static String getCurrentTelephonyNetworkType(int networkType) {
        String result = "UNKNOWN";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT: result = "1xRTT"; break;
            case TelephonyManager.NETWORK_TYPE_CDMA: result = "CDMA"; break;
            case TelephonyManager.NETWORK_TYPE_EDGE: result = "EDGE"; break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0: result = "EVD0 rev. 0"; break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A: result = "EVD0 rev. A"; break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B: result = "EVD0 rev. B"; break;
            case TelephonyManager.NETWORK_TYPE_GPRS: result = "GPRS"; break;
            case TelephonyManager.NETWORK_TYPE_HSDPA: result = "HSDPA"; break;
            case TelephonyManager.NETWORK_TYPE_HSPA: result = "HSPA"; break;
            case TelephonyManager.NETWORK_TYPE_HSUPA: result = "HSUPA"; break;
            case TelephonyManager.NETWORK_TYPE_UMTS: result = "UMTS"; break;
            case TelephonyManager.NETWORK_TYPE_EHRPD: result = "eHRPD"; break;
            case TelephonyManager.NETWORK_TYPE_HSPAP: result = "HSPA+"; break;
            case TelephonyManager.NETWORK_TYPE_IDEN: result = "iDen"; break;
            case TelephonyManager.NETWORK_TYPE_LTE: result = "LTE"; break;
        }
        return result;
    }

    /**
     * A null NetworkInfo gives "NONE". A connection type not listed gives "UNKNOWN". For
     * TYPE_MOBILE the result comes from the telephony subtype, so a mobile LTE link is reported as
     * "LTE" rather than "MOBILE".
     */
    private static String getNetworkType(Context context, NetworkInfo networkInfo) {
        String result = "UNKNOWN";
        if (networkInfo == null) {
            result = "NONE";
        } else {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    result = "WIFI";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    result = "ETHERNET";
                    break;
                case ConnectivityManager.TYPE_BLUETOOTH:
                    result = "BLUETOOTH";
                    break;
                case ConnectivityManager.TYPE_DUMMY:
                    result = "DUMMY";
                    break;
                case ConnectivityManager.TYPE_VPN:
                    result = "VPN";
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    result = "WIMAX";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    TelephonyManager telephonyManager =
                            (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    result = getCurrentTelephonyNetworkType(telephonyManager.getNetworkType());
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Returns null unless the stored snapshot is a mobile connection. On Wi-Fi or with no network
     * there is no carrier name.
     */
    public static String getCarrierName(Context context) {
        String result = null;
        if (_activeNetworkInfo != null && _activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            result = telephonyManager.getNetworkOperatorName();
        }
        return result;
    }

    /**
     * Reflects the last snapshot taken by initialize() or onReceive(), not a fresh system query.
     * Before either has run, the snapshot is null and the result is "NONE".
     */
    public static String getCurrentNetworkType() {
        return getNetworkType(DDSDKCore.getInstance().getContext(), _activeNetworkInfo);
    }

    /**
     * Must run before getCurrentNetworkType() and getCarrierName() can report a real network.
     * DDRumManager calls it on every initialize().
     */
    public static void initialize(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        _activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to the SDK context when the broadcast delivers no context.
        if (context == null) {
            context = DDSDKCore.getInstance().getContext();
        }
        try {
            // The old snapshot is kept before it is overwritten so the change can be reported as a
            // pair, for example "WIFI" --> "LTE".
            NetworkInfo oldNetworkInfo = _activeNetworkInfo;
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            _activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            String source = getNetworkType(context, oldNetworkInfo);
            String target = getNetworkType(context, _activeNetworkInfo);
            DDRumManager.getInstance().onNetworkChange(source, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
