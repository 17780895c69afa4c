/*
 * Stand-in: no registry serves this package; it hands on to the served SweetAlertDialog of
 * com.github.f0ris.sweetalert:library.
 */
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.content.Context;

public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }
}
