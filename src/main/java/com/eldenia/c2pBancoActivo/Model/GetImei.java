package com.eldenia.c2pBancoActivo.Model;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GetImei {

    /**
     * @return the device's IMEI, or null where the device won't give it
     */
    public String setuImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getImei();
        } catch (SecurityException e) {
            return null;
        }
    }
}
