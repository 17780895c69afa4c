/*
 * A bank as name, code and logo; the logo has no getter, so only name and code can be read back.
 */
package com.eldenia.c2pBancoActivo.Model;

public class Banco {

    private String name;
    private String code;
    private String logo;

    public Banco(String name, String code, String logo) {
        this.name = name;
        this.code = code;
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
