package org.peldelia.momona.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    /** The device id, or null where it can't be read (no telephony, or no permission). */
    public static String getImei(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return (manager == null) ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
