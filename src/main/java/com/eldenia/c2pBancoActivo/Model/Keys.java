/*
 * Holds the four AES strings used for the session in private static fields, so a setter changes
 * the value for every later caller in the process. Nothing checks their length. AES needs a key of
 * 16, 24 or 32 bytes and an iv of 16, so a bad value fails only when a cipher is initialised.
 */
package com.eldenia.c2pBancoActivo.Model;

/**
 * The session's AES keys and ivs; they start at, and go back to on logout, Constantes' values.
 */
public class Keys {

    private static String
            keyJson = Constantes.keyJsonC
            , ivJson = Constantes.ivJsonC
            , keyString = Constantes.keyStringC
            , ivString = Constantes.ivStringC
            ;

    public static String getKeyJson() {
        return keyJson;
    }

    public static void setKeyJson(String keyJson) {
        Keys.keyJson = keyJson;
    }

    public static String getIvJson() {
        return ivJson;
    }

    public static void setIvJson(String ivJson) {
        Keys.ivJson = ivJson;
    }

    public static String getKeyString() {
        return keyString;
    }

    public static void setKeyString(String keyString) {
        Keys.keyString = keyString;
    }

    public static String getIvString() {
        return ivString;
    }

    public static void setIvString(String ivString) {
        Keys.ivString = ivString;
    }
}
