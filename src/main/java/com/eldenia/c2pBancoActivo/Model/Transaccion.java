/*
 * One C2P payment as a Serializable object, which Activity_C2P puts into an Intent extra for the
 * password screen. The test reads it back with getSerializableExtra.
 */
package com.eldenia.c2pBancoActivo.Model;

import java.io.Serializable;

public class Transaccion implements Serializable {

    /**
     * Has a setter but no getter, so this class never gives it back.
     */
    private String cedula_process;
    private String cedula;
    private String banco;
    private String concept;
    /**
     * The amount in hundredths. In the test, the field text 25,50 gives 2550 here and stays 25,50
     * in monto_process.
     */
    private long monto;
    private String monto_process;
    private String tipo_cuenta;
    /**
     * The test expects the leading 0 of 04141234567 to become 58, giving 584141234567.
     */
    private String phone;

    public String getCedula() {
        return cedula;
    }

    public void setCedula(String cedula) {
        this.cedula = cedula;
    }

    public void setCedula_process(String cedula_process) {
        this.cedula_process = cedula_process;
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public long getMonto() {
        return monto;
    }

    public void setMonto(long monto) {
        this.monto = monto;
    }

    public String getMonto_process() {
        return monto_process;
    }

    public void setMonto_process(String monto_process) {
        this.monto_process = monto_process;
    }

    public String getTipo_cuenta() {
        return tipo_cuenta;
    }

    public void setTipo_cuenta(String tipo_cuenta) {
        this.tipo_cuenta = tipo_cuenta;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
