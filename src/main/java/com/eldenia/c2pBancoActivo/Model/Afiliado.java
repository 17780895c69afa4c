/*
 * Carries five identifying strings of one affiliate, fixed in the constructor and readable only
 * through getters. With no setters, changing a value means building a new Afiliado, as the test
 * does to switch the session code.
 */
package com.eldenia.c2pBancoActivo.Model;

/**
 * The logged-in affiliate; the login screen sets it in Constantes.afiliado.
 */
public class Afiliado {

    private String afiliado_id;
    private String afiliado_terminal_id;
    private String afiliado_ubii_id;
    private String afiliado_session_cod;
    private String afiliado_user;

    /**
     * No argument is checked, so null or empty strings are stored as given.
     */
    public Afiliado(String afiliado_id, String afiliado_terminal_id, String afiliado_ubii_id,
                    String afiliado_session_cod, String afiliado_user) {
        this.afiliado_id = afiliado_id;
        this.afiliado_terminal_id = afiliado_terminal_id;
        this.afiliado_ubii_id = afiliado_ubii_id;
        this.afiliado_session_cod = afiliado_session_cod;
        this.afiliado_user = afiliado_user;
    }

    public String getAfiliado_id() {
        return afiliado_id;
    }

    public String getAfiliado_terminal_id() {
        return afiliado_terminal_id;
    }

    public String getAfiliado_ubii_id() {
        return afiliado_ubii_id;
    }

    public String getAfiliado_session_cod() {
        return afiliado_session_cod;
    }

    public String getAfiliado_user() {
        return afiliado_user;
    }
}
