/*
 * Keeps app-wide state in static fields that every screen reads and writes: the gateway address,
 * the affiliate, an operation message and four lists of earlier form entries. It also holds the
 * fixed AES defaults and two helpers. The test resets these fields before each run because they
 * outlive any one activity.
 */
package com.eldenia.c2pBancoActivo.Model;

import android.content.Context;
import android.content.res.Configuration;

import com.eldenia.c2pBancoActivo.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;

public class Constantes {

    /**
     * The payment gateway: by default the stand-in of stubs/gateway on this machine
     */
    public static String IP_SESSION = "https://localhost:8443";

    public static Afiliado afiliado;

    public static boolean valid;

    /**
     * Set by Activity_C2P when a gateway call fails; the test finds a timeout message or a
     * data-error message here.
     */
    public static String Operacion;

    public static ArrayList<String>
            arrayList_phone = new ArrayList<>()
            , arrayList_cedula = new ArrayList<>()
            , arrayList_amount = new ArrayList<>()
            , arrayList_concept = new ArrayList<>()
            ;

    /**
     * AES keys and ivs (16 characters each) of the JSON values and of the whole String
     */
    public static final String
            keyJsonC = "c2pJsonKey2026ve"
            , ivJsonC = "c2pJsonIv2026ve0"
            , keyStringC = "c2pStrKey2026ve0"
            , ivStringC = "c2pStrIv2026ve00"
            ;

    /**
     * Masks the size bits out of screenLayout and compares them to LARGE. Large and xlarge screens
     * give true; small and normal screens give false.
     */
    public static boolean esTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * try-with-resources closes the raw stream even when load throws. A bad format or password
     * reaches the caller as an exception.
     */
    public static KeyStore readKeyStore(Context context) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = context.getResources().openRawResource(R.raw.keystore)) {
            keyStore.load(in, "<keystore-password>".toCharArray());
        }
        return keyStore;
    }
}
