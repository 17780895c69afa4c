/*
 * Collects the details of a phone-based C2P charge (bank, ID document, phone, amount and concept),
 * checks them and hands a Transaccion to Activity_Password_C2P. On creation it posts the
 * affiliate's session data to the server's bank-list endpoint, and the response handler fills the
 * bancos list that the bank picker dialog receives as JSON. Text watchers reformat the ID and the
 * amount as the user types, validate() gates the next button, and doc2p() turns the formatted text
 * back into plain digits before navigating. A server result of "4" triggers dologout(), which
 * sends an encrypted logout payload, clears stored session preferences and resets the shared keys
 * before opening the login screen. Both HTTP tasks read the sslContext field when they are
 * constructed, so it must be initialized before each task is created.
 */
package com.eldenia.c2pBancoActivo.Activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.android.volley.RequestQueue;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.eldenia.c2pBancoActivo.Fragments.BottomSheetDialog;
import com.eldenia.c2pBancoActivo.Model.Banco;
import com.eldenia.c2pBancoActivo.Model.Constantes;
import com.eldenia.c2pBancoActivo.Model.GetImei;
import com.eldenia.c2pBancoActivo.Model.Keys;
import com.eldenia.c2pBancoActivo.Model.Transaccion;
import com.eldenia.c2pBancoActivo.R;
import com.eldenia.c2pBancoActivo.Security.AES;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.math.BigDecimal;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_C2P extends AppCompatActivity {

    private static final String TAG = "UBII";

    /**
     * Opened in initcomponents; the logout handler removes the stored session entries from it.
     */
    private SharedPreferences settings;

    /**
     * Declare the input fields
     */
    private AppCompatAutoCompleteTextView
            edt_cedula
            , edt_concept
            , edt_phone;

    /**
     * Shows the chosen bank name. doc2p maps this text back to a bank code, and validate rejects
     * the placeholder text "Seleccione un banco". Being public and static, it can be reached
     * without an instance of this activity.
     */
    public static AppCompatAutoCompleteTextView
            autoTxt
            ;

    private AppCompatAutoCompleteTextView
            edt_amount
            ;

    private BetterSpinner
            spin_ci
            ;

    private ImageButton
            btn_back
            , btn_qr
            ;


    /**
     * Declare the bottomsheetdialog
     */

    private BottomSheetBehavior
            bottomSheetBehavior
            ;

    /**
     * Options offered by spin_ci. The selected letter is prefixed to the ID digits in doc2p; for
     * example V and 12345678 give V12345678.
     */
    private String[] string_ci = {"V", "J", "E", "P", "R"};

    private Button
            btn_next
            ;

    private boolean
            validPhone = true
            , containInvalidChar = false
            ;

    /**
     * Characters that validate() rejects in the concept: accented vowels, ü, the dot and common
     * ASCII punctuation. Anything not listed, such as letters, digits, spaces, commas and ñ,
     * passes.
     */
    private char[]
            invalidChars = {
            'á',
            'é',
            'í',
            'ó',
            'ú',
            'Á',
            'É',
            'Í',
            'Ó',
            'Ú',
            'ü',
            'Ü',
            '.',

            '`',
            '~',
            '!',
            '@',
            '#',
            '$',
            '%',
            '^',
            '&',
            '*',
            '(',
            ')',
            '_',
            '-',
            '+',
            '=',
            '{',
            '}',
            '[',
            ']',
            '|',
            ';',
            ':',
            '"',
            '<',
            '>',
            '?',
            '/'};

    protected RequestQueue
            aRequestQueue
            ;

    /**
     * Filled by OkHttpHandler from the server's bank list. It is read by the bank picker
     * listeners, which serialize it, and by doc2p, which looks up the bank code.
     */
    private ArrayList<Banco>
            bancos = new ArrayList<>()
            ;


    /**
     * Declare the process dialog
     */

    private SweetAlertDialog dialog_process;


    /**
     * Secure variables
     */

    private SSLContext
            sslContext
            ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.i(TAG, "onCreate: " + displayMetrics.densityDpi);
        Log.i(TAG, "onCreate: " + displayMetrics.heightPixels);
        Log.i(TAG, "onCreate: " + displayMetrics.widthPixels);

        // Picks the large layout only on a tablet whose reported height exceeds 1800 and width is
        // at least 1000. A 2560x1600 screen held in portrait matches (2560 > 1800, 1600 >= 1000).
        // In landscape it reports a height of 1600 and gets the default layout.
        if (Constantes.esTablet(getApplicationContext())) {

            if (displayMetrics.heightPixels > 1800 && displayMetrics.widthPixels >= 1000) {
                setContentView(R.layout.activity_c2_p_tablet_2560x1600);
            } else {
                setContentView(R.layout.activity_c2_p);
            }
        } else {
            setContentView(R.layout.activity_c2_p);
        }

        // Runs after setContentView, because every findViewById call inside needs the inflated
        // layout.
        initcomponents();
    }

    private void initcomponents() {

        settings = getSharedPreferences("ve.com.eldenia.PREFERENCES", MODE_PRIVATE);

        // Starts the bank-list request before the views are wired, so the progress dialog is
        // showing while the rest of the setup runs. The list itself arrives later, in
        // OkHttpHandler.onPostExecute on the UI thread.
        getBancosC2P();

        Typeface tf_medium = Typeface.createFromAsset(getApplicationContext().getAssets(), "proximanovasemibold.otf");

        autoTxt = findViewById(R.id.autoTextViewBanks);
        // The bancos list is serialized when the picker opens. If the bank-list response has not
        // arrived yet, the dialog receives an empty JSON array.
        autoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BottomSheetDialog bsdg = new BottomSheetDialog();
                bsdg.show(Activity_C2P.this.getSupportFragmentManager(), "Dialog");

                Gson gson = new Gson();
                String toJson = gson.toJson(bancos, new TypeToken<ArrayList<Banco>>() {
                }.getType());

                Bundle mBundle = new Bundle();
                mBundle.putString("bancos", toJson);
                bsdg.setArguments(mBundle);

                bsdg.setCancelable(false);
            }
        });
        autoTxt.setTypeface(tf_medium);
        autoTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // Only gaining focus opens the picker. Losing focus does nothing, so moving focus
                // away and back opens a fresh dialog.
                if (b) {
                    BottomSheetDialog bsdg = new BottomSheetDialog();

                    Gson gson = new Gson();
                    String toJson = gson.toJson(bancos, new TypeToken<ArrayList<Banco>>() {
                    }.getType());

                    Bundle mBundle = new Bundle();
                    mBundle.putString("bancos", toJson);
                    bsdg.setArguments(mBundle);


                    bsdg.show(Activity_C2P.this.getSupportFragmentManager(), "Dialog");
                    bsdg.setCancelable(false);
                }
            }
        });


        btn_qr = findViewById(R.id.btn_qr);
        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing the task makes the started activity the only one in the stack, and
                // finish() closes this screen as well.
                Intent intent = new Intent(Activity_C2P.this, Activity_Amount_C2P.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Activity_C2P.this, Activity_Nav.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });


        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // validate() runs every check before returning, so doc2p runs only when all fields
                // pass. addinarraylist comes first so that the entered values are kept as
                // suggestions even though doc2p closes this screen.
                if (validate()) {
                    addinarraylist();
                    doc2p();
                }
            }
        });


        spin_ci = findViewById(R.id.spin_ci);

        /**
         * Arrayadapter using the custom list item layout for spin_ci
         */
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_list_item, string_ci);
        adapter.setDropDownViewResource(R.layout.spinner_list_item);
        spin_ci.setAdapter(adapter);


        edt_concept = findViewById(R.id.edt_concept);
        edt_concept.setTypeface(tf_medium);

        edt_phone = findViewById(R.id.edt_phone);
        edt_phone.addTextChangedListener(new TextWatcher() {

            private boolean mFormatting;
            private int mAfter;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mAfter = after;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_phone.setTypeface(tf_medium);
        edt_amount = findViewById(R.id.edt_amount);
        // The amount watcher comes from onTextChangedListener(). It rewrites the text as cents
        // with a comma decimal separator on every change.
        edt_amount.addTextChangedListener(onTextChangedListener());
        edt_amount.setTypeface(tf_medium);
        edt_cedula = findViewById(R.id.edt_cedula);
        edt_cedula.setTypeface(tf_medium);
        edt_cedula.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                // Format the cedula with dots as thousands separators
                edt_cedula.removeTextChangedListener(this);
                // For example, typing a 9 after "12.345.678" gives "12.345.6789". The dots become
                // commas, the commas are stripped to 123456789, and the result is formatted back
                // as "123.456.789".
                try {
                    String string = charSequence.toString();

                    // Dots left by the previous formatting are first turned into commas and then
                    // stripped, so only digits reach parseLong.
                    if (string.contains(".")) {
                        string = string.replace(".", ",");
                    }

                    Long longval;
                    if (string.contains(",")) {
                        longval = Long.parseLong(string.replaceAll(",", ""));
                    } else {
                        longval = Long.parseLong(string);
                    }

                    // Locale.US fixes the grouping separator to a comma, which is swapped for a
                    // dot below so the ID shows as 12.345.678.
                    DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    decimalFormat.applyPattern("###,###,###");

                    String formattedCedula = decimalFormat.format(longval);


                    if (formattedCedula.contains(",")) {

                        formattedCedula = formattedCedula.replaceAll(",", ".");
                    }

                    // setText would fire this watcher again. Removing it at the start and
                    // re-adding it at the end keeps that from looping.
                    edt_cedula.setText(formattedCedula);

                    // The caret is moved to the end, because setText would otherwise leave it at
                    // the start of the rewritten text.
                    edt_cedula.setSelection(edt_cedula.getText().length());
                } catch (NumberFormatException nfe) {
                    // Empty text, or any non-digit left after removing the separators, makes
                    // parseLong throw. The text then stays as typed.
                    nfe.printStackTrace();
                }
                edt_cedula.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }
        });

        // Adapters for the autocomplete suggestions
        ArrayAdapter<String> adapterPhone = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, Constantes.arrayList_phone);

        ArrayAdapter<String> adapterCedula = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, Constantes.arrayList_cedula);

        ArrayAdapter<String> adapterConcept = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, Constantes.arrayList_concept);

        ArrayAdapter<String> adapterAmount = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, Constantes.arrayList_amount);

        // The suggestion lists come from Constantes and are shared with addinarraylist, which
        // appends each newly validated value to them.
        edt_cedula.setAdapter(adapterCedula);
        edt_amount.setAdapter(adapterAmount);
        edt_phone.setAdapter(adapterPhone);
        edt_concept.setAdapter(adapterConcept);

    }


    /**
     * For each of the four fields, this scans the matching Constantes list for an exact string
     * match and appends the current text only if none is found. Matching is by the formatted text,
     * so "1.234,00" and "1.234,0" count as different entries.
     */
    private void addinarraylist() {

        int flag = 0;
        for (int i = 0; i < Constantes.arrayList_phone.size(); i++) {

            if (Constantes.arrayList_phone.get(i).equals(edt_phone.getText().toString())) {

                flag = 1;
            }
        }
        if (flag == 0) {
            Constantes.arrayList_phone.add(edt_phone.getText().toString());
        }

        int flag2 = 0;

        for (int i = 0; i < Constantes.arrayList_cedula.size(); i++) {

            if (Constantes.arrayList_cedula.get(i).equals(edt_cedula.getText().toString())) {

                flag2 = 1;
            }
        }
        if (flag2 == 0) {
            Constantes.arrayList_cedula.add(edt_cedula.getText().toString());
        }

        int flag3 = 0;

        for (int i = 0; i < Constantes.arrayList_amount.size(); i++) {

            if (Constantes.arrayList_amount.get(i).equals(edt_amount.getText().toString())) {

                flag3 = 1;
            }
        }
        if (flag3 == 0) {
            Constantes.arrayList_amount.add(edt_amount.getText().toString());
        }

        int flag4 = 0;

        for (int i = 0; i < Constantes.arrayList_concept.size(); i++) {

            if (Constantes.arrayList_concept.get(i).equals(edt_concept.getText().toString())) {

                flag4 = 1;
            }
        }
        if (flag4 == 0) {
            Constantes.arrayList_concept.add(edt_concept.getText().toString());
        }

    }


    /**
     * These are set by doc2p. ban holds the bank code, cedulaS the ID digits without dots, cedula_
     * the type letter plus those digits, and montofinal the amount as digits only.
     */
    private String ban, cedula_, montofinal, cedulaS;

    private void doc2p() {

        // Looks up the code of the bank whose name equals the picker text. If several match, the
        // last one wins; if none match, ban stays empty.
        ban = "";
        for (int i = 0; i < bancos.size(); i++) {
            if (bancos.get(i).getName().equals(autoTxt.getText().toString())) {

                ban = bancos.get(i).getCode();
            }
        }

        String cedula = edt_cedula.getText().toString();
        String ci = spin_ci.getText().toString();

        // When GetImei returns null, the first 15 characters of ANDROID_ID (Android 10 and later),
        // Build.getSerial() (Android 9) or Build.SERIAL are taken instead. substring needs the
        // chosen value to have at least 15 characters.
        String uImei = new GetImei().setuImei(Activity_C2P.this);
        if (uImei == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uImei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID).substring(0, 15);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                uImei = Build.getSerial().substring(0, 15);
            } else {
                uImei = Build.SERIAL.substring(0, 15);
            }
        }

        // Strips the display dots, so "12.345.678" becomes "12345678".
        if (cedula.contains(".")) {
            cedulaS = cedula.replace(".", "");
        } else {
            cedulaS = cedula;
        }

        Log.i(TAG, "doBancoW: " + cedulaS + ", " + ban);
        cedula_ = ci + cedulaS;
        Log.i(TAG, "doBancoW: " + cedula_);

        // The amount is stored in cents. For "1.234,56", the dots go first ("1234,56") and then
        // the comma, leaving montofinal = "123456". Text with neither separator is used as it
        // stands.
        String montonuevo = edt_amount.getText().toString();
        String montoSinPuntos = montonuevo;

        if (montonuevo.contains(".")) {
            montoSinPuntos = montonuevo.replace(".", "");
        }
        if (montoSinPuntos.contains(",")) {
            montofinal = montoSinPuntos.replace(",", "");
        }
        if (!montoSinPuntos.contains(".")) {
            if (!montoSinPuntos.contains(",")) {

                montofinal = montoSinPuntos;
            }
        }

        Transaccion transaccion = new Transaccion();

        // The formatted ID is kept for display, while setCedula receives the type letter plus the
        // raw digits.
        transaccion.setCedula_process(cedula);
        transaccion.setCedula(cedula_);
        transaccion.setBanco(ban);
        // The "C2P" default applies only when the concept is empty.
        if (edt_concept.getText().toString().isEmpty()) {
            transaccion.setConcept("C2P");
        } else {
            transaccion.setConcept(edt_concept.getText().toString());
        }
        // parseLong throws on an empty or non-numeric montofinal. After validate passes, the
        // amount watcher has already reduced the text to digits with separators.
        transaccion.setMonto(Long.parseLong(montofinal));
        transaccion.setMonto_process(montonuevo);
        transaccion.setTipo_cuenta("Compra C2P");

        // Drops the first character of the phone and prepends 58. For example, "04141234567"
        // becomes "584141234567".
        String finalPhone = "58" + edt_phone.getText().toString().substring(1);

        transaccion.setPhone(finalPhone);


        // The Transaccion travels as an intent extra under this key, and the task is cleared so
        // the password screen replaces this one.
        Intent intent = new Intent(Activity_C2P.this, Activity_Password_C2P.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ve.com.eldenia.TRANSACCION", transaccion);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }


    /**
     * Validate if information is correct
     *
     * @return boolean
     */

    private boolean validate() {

        // No check returns early, so every failing field shows its own error at once.
        boolean valid = true;

        /**
         * Check if cedula is correct
         */

        if (edt_cedula.getText().toString().isEmpty()) {

            valid = false;
            edt_cedula.setError("Ingrese una cédula valida");
        }

        // length() counts the display dots too. "1.234" (length 5) passes, while "123" fails.
        if (edt_cedula.length() < 5) {
            valid = false;
            edt_cedula.setError("Ingrese una cédula valida");

        }


        if (edt_concept.getText().toString().isEmpty()) {

            valid = false;
            edt_concept.setError("Ingrese una concepto valido");
        }

        // Rejects empty text and the zero forms the amount watcher can produce. Typing a single 0
        // is shown as "0,00".
        if (edt_amount.getText().toString().isEmpty() || edt_amount.getText().toString().equals("0,00") || edt_amount.getText().toString().equals("0,") || edt_amount.getText().toString().equals("0,0") || edt_amount.getText().toString().equals("0")) {

            valid = false;
            edt_amount.setError("Ingrese un monto valido");
        }

        if (autoTxt.getText().toString().equals("Seleccione un banco")) {

            valid = false;
            autoTxt.setError("Seleccione un banco valido");
        }


        // Requires exactly 11 characters. Because the prefix test below runs only in the else
        // branch, substring(0, 4) is always applied to an 11-character text.
        if (edt_phone.getText().toString().equals("+58") || edt_phone.getText().toString().isEmpty() || edt_phone.getText().toString().length() != 11) {


            valid = false;
            edt_phone.setError("Ingrese un telefono valido");

        } else {
            // Only these five four-digit prefixes are accepted. Any other 11-character number is
            // marked as invalid.
            if (edt_phone.getText().toString().substring(0, 4).equals("0412")
                    || edt_phone.getText().toString().substring(0, 4).equals("0414")
                    || edt_phone.getText().toString().substring(0, 4).equals("0424")
                    || edt_phone.getText().toString().substring(0, 4).equals("0416")
                    || edt_phone.getText().toString().substring(0, 4).equals("0426")) {
                // Valid mobile prefix

            } else {
                valid = false;
                edt_phone.setError("Ingrese un telefono valido");
            }

        }

        // containInvalidChar is reset on every call and set if any character of the concept
        // appears in invalidChars. For example, "Pago mayo" passes, while "Pago #3" fails on '#'.
        if (!edt_concept.getText().toString().isEmpty()) {
            containInvalidChar = false;
            for (int i = 0; i < edt_concept.getText().toString().length(); i++) {
                for (int j = 0; j < invalidChars.length; j++) {
                    if (edt_concept.getText().toString().charAt(i) == invalidChars[j]) {
                        containInvalidChar = true;
                    }
                }
            }

            if (containInvalidChar) {
                edt_concept.setError("Ingrese un concepto valido");
                valid = false;
            }
        }

        return valid;
    }


    /**
     * Builds the amount watcher. All the work happens in afterTextChanged, which treats every
     * digit typed as a cent and rewrites the field with dots for thousands and a comma before the
     * last two digits.
     */
    private TextWatcher onTextChangedListener() {

        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Removed so that the setText calls below do not re-enter this watcher. It is
                // re-added at the end of afterTextChanged.
                edt_amount.removeTextChangedListener(this);
                try {

                    String string = editable.toString();
                    Log.i("ENCORE", "afterTextChanged: " + string);
                    // "0," and "0,0" get an error and are left unchanged, without reformatting or
                    // moving the caret.
                    if (string.equals("0,")) {

                        edt_amount.setError("Monto invalido");
                    } else if (string.equals("0,0")) {
                        edt_amount.setError("Monto invalido");
                    } else {
                        // For example, typing 1, then 2, then 3 into an empty field gives "1" → 1
                        // → 0.01 → "0,01", then "0,012" → 12 → "0,12", then "0,123" → 123 →
                        // "1,23". Deleting the last digit of "1,23" gives "1,2" → 12 → "0,12".
                        if (string.contains(".")) {
                            string = string.replace(".", ",");
                        }

                        Long longval;
                        if (string.contains(",")) {
                            longval = Long.parseLong(string.replaceAll(",", ""));
                        } else {
                            longval = Long.parseLong(string);
                        }

                        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        // BigDecimal.valueOf(longval, 2) reads the digits as cents, so 123456
                        // becomes 1234.56. The pattern always keeps two decimals and at least one
                        // integer digit, giving "1,234.56".
                        decimalFormat.applyPattern("#,##0.00");

                        String formattedAmount = decimalFormat.format(BigDecimal.valueOf(longval, 2));
                        Log.i(TAG, "afterTextChanged: " + formattedAmount);
                        if (formattedAmount.contains(",")) {

                            // All commas become dots, so "1,234.56" turns into "1.234.56". The
                            // next step restores the decimal comma.
                            formattedAmount = formattedAmount.replaceAll(",", ".");
                        }

                        // The last three characters are always the decimal point and two decimals,
                        // for example ".56". replaceFirst takes a regex, and "." matches that
                        // leading point, giving ",56" and the final text "1.234,56".
                        if (formattedAmount.length() > 3) {
                            String str = formattedAmount.substring(formattedAmount.length() - 3);
                            String finalstr = str.replaceFirst(".", ",");
                            formattedAmount = formattedAmount.substring(0, formattedAmount.length() - 3) + finalstr;
                            edt_amount.setText(formattedAmount);

                        } else if (formattedAmount.length() == 2) {

                            Log.i(TAG, "afterTextChanged: " + formattedAmount);
                            edt_amount.setText("0," + formattedAmount);
                            Log.i("ENCORE", "afterTextChanged: 2 0," + formattedAmount);
                        } else if (formattedAmount.length() == 1) {

                            edt_amount.setText("0,0" + formattedAmount);
                        }

                        // Puts the caret at the end, so the next digit is appended after the
                        // cents.
                        edt_amount.setSelection(edt_amount.getText().length());
                    }
                } catch (NumberFormatException nfe) {
                    // Clearing the field removes every digit, or a stray character remains.
                    // parseLong throws on either, and the field is emptied. The watcher is
                    // detached at this point, so this setText does not re-enter it.
                    edt_amount.setText("");
                }
                edt_amount.addTextChangedListener(this);
            }
        };

    }


    /**
     * Writes the three values to the debug log under the class's simple name.
     */
    private void logValueListener(boolean dataSnapshot, String phone, String cceph) {

        String tag = Activity_C2P.class.getSimpleName();
        Log.d(tag, phone);
        Log.d(tag, String.valueOf(dataSnapshot));
        Log.d(tag, String.valueOf(cceph));
    }

    /**
     * Back goes to Activity_Nav with the task cleared, the same as the back button in the layout.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(Activity_C2P.this, Activity_Nav.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Shows a progress dialog, builds a plain JSON body from the affiliate data held in
     * Constantes.afiliado, prepares sslContext and posts the body to the bank-list endpoint. The
     * dialog is dismissed in OkHttpHandler.onPostExecute.
     */
    private void getBancosC2P() {


        dialog_process = new SweetAlertDialog(Activity_C2P.this, SweetAlertDialog.PROGRESS_TYPE);
        dialog_process.setTitleText("¡Buscando bancos disponibles!");
        dialog_process.setContentText("Espera por favor");
        dialog_process.show();


        try {

            // Unlike the logout payload, this JSON is sent unencrypted, as the text/plain body of
            // the request.
            JSONObject json = new JSONObject();

            json.put("c_id", Constantes.afiliado.getAfiliado_id());
            json.put("c_tid", Constantes.afiliado.getAfiliado_terminal_id());
            json.put("u_id", Constantes.afiliado.getAfiliado_ubii_id());
            json.put("scod", Constantes.afiliado.getAfiliado_session_cod());

            json.put("version", "1.0.4");
            json.put("so", "1");

            json.put("imei", new GetImei().setuImei(Activity_C2P.this));

            String plain_text = json.toString();

            // The same keystore supplies both the trusted certificates and the client key
            // material, which is unlocked with this password.
            KeyStore ksTrust = Constantes.readKeyStore(getApplicationContext());
            sslContext = SSLContext.getInstance("SSL");

            TrustManagerFactory
                    trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(ksTrust);

            KeyManagerFactory
                    kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ksTrust, "<keystore-password>".toCharArray());

            // With both managers set, the client can present its own certificate and checks the
            // server against the keystore.
            sslContext.init(kmf.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());

            // sslContext must already be initialized here, because OkHttpHandler reads
            // sslContext.getSocketFactory() in its field initializer when it is constructed.
            String URL = Constantes.IP_SESSION + "/doc2pbancos";
            new OkHttpHandler().execute(URL, plain_text);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON object whose values are each AES-encrypted and Base64-encoded. It then
     * prefixes a 15-character device id to the Base64 of the whole JSON, encrypted again, and
     * posts that text to the logout endpoint.
     */
    private void dologout() {

        try {

            String plain_text = "";
            JSONObject json = new JSONObject();
            json.put("oper", "DoLogout");
            // Each value is encrypted with a key and IV pair and then Base64-encoded, so the JSON
            // holds only text.
            json.put("u", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_user().getBytes()))));
            json.put("u_id", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_ubii_id().getBytes()))));
            json.put("scod", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            json.put("c_id", new String(Base64.encodeBase64(AES.encode(Constantes.keyJsonC, Constantes.ivJsonC, Constantes.afiliado.getAfiliado_id().getBytes()))));
            json.put("scod", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), Constantes.afiliado.getAfiliado_session_cod().getBytes()))));
            json.put("banco", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "0171".getBytes()))));

            json.put("version", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1.0.4".getBytes()))));
            json.put("so", new String(Base64.encodeBase64(AES.encode(Keys.getKeyJson(), Keys.getIvJson(), "1".getBytes()))));

            // The device id is left-padded with zeros to 15 characters before the encrypted payload
            String uImei = new GetImei().setuImei(Activity_C2P.this);
            // The padding below applies only when GetImei returns null. A non-null GetImei value
            // is used as it stands in the else branch at the end.
            if (uImei == null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uImei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    // An id of 15 or more characters is cut to its first 15, so a 16-character
                    // ANDROID_ID loses its last character.
                    if (uImei.length() >= 15) {

                        Log.i(TAG, "dologout: " + uImei.length());

                        uImei = uImei.substring(0, 15);
                        uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes()))));
                        plain_text = uImei;

                        Log.i(TAG, "doLogin15: " + plain_text);

                    } else {
                        // Shorter ids are left-padded with zeros to 15 characters; for example, a
                        // 13-character id gets "00". After one case pads the id, the payload is
                        // appended, so none of the later length checks match again.
                        if (uImei.length() == 14) {

                            uImei = "0" + uImei;
                            uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes()))));
                            plain_text = uImei;

                            Log.i(TAG, "doLogin14: " + plain_text);
                        }
                        if (uImei.length() == 13) {

                            uImei = "00" + uImei;
                            uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes()))));
                            plain_text = uImei;
                            Log.i(TAG, "doLogin13: " + plain_text);
                        }

                        if (uImei.length() == 12) {

                            uImei = "000" + uImei;
                            uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes()))));
                            plain_text = uImei;

                            Log.i(TAG, "doLogin12: " + plain_text);
                        }
                        if (uImei.length() == 11) {

                            uImei = "0000" + uImei;
                            uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes()))));
                            plain_text = uImei;
                            Log.i(TAG, "doLogin11: " + plain_text);
                        }

                        if (uImei.length() == 10) {

                            uImei = "00000" + uImei;
                            uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Keys.getKeyString(), Keys.getIvString(), json.toString().getBytes()))));
                            plain_text = uImei;
                            Log.i(TAG, "doLogin10: " + plain_text);
                        }
                        // An id shorter than ten characters matches none of the cases, so
                        // plain_text keeps the value it had before.
                        Log.i(TAG, "doLogin9: " + plain_text);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    uImei = Build.getSerial();

                    // Same truncation and padding as above, but the payload here is encrypted with
                    // the Constantes string key instead of the one held in Keys.
                    if (uImei.length() >= 15) {

                        uImei = uImei.substring(0, 15);
                        uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                        plain_text = uImei;
                        Log.i(TAG, "doLogin15: " + plain_text);

                    } else {
                        if (uImei.length() == 14) {

                            uImei = "0" + uImei;
                            uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                            plain_text = uImei;

                            Log.i(TAG, "doLogin14: " + plain_text);
                        }
                        if (uImei.length() == 13) {

                            uImei = "00" + uImei;
                            uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                            plain_text = uImei;
                            Log.i(TAG, "doLogin13: " + plain_text);
                        }

                        if (uImei.length() == 12) {

                            uImei = "000" + uImei;
                            uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                            plain_text = uImei;

                            Log.i(TAG, "doLogin12: " + plain_text);
                        }
                        if (uImei.length() == 11) {

                            uImei = "0000" + uImei;
                            uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                            plain_text = uImei;
                            Log.i(TAG, "doLogin11: " + plain_text);
                        }

                        if (uImei.length() == 10) {

                            uImei = "00000" + uImei;
                            uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                            plain_text = uImei;
                            Log.i(TAG, "doLogin10: " + plain_text);
                        }
                        Log.i(TAG, "doLogin9: " + plain_text);
                    }
                }

                // Runs whenever GetImei returned null, after either version branch. It applies the
                // same truncation and padding to Build.SERIAL and uses the Constantes string key.
                if (Build.SERIAL.length() >= 15) {

                    uImei = Build.SERIAL;
                    uImei = uImei.substring(0, 15);
                    uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                    plain_text = uImei;
                    Log.i(TAG, "doLogin15: " + plain_text);

                } else {
                    if (Build.SERIAL.length() == 14) {

                        uImei = "0" + Build.SERIAL;
                        uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                        plain_text = uImei;

                        Log.i(TAG, "doLogin14: " + plain_text);
                    }
                    if (Build.SERIAL.length() == 13) {

                        uImei = "00" + Build.SERIAL;
                        uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                        plain_text = uImei;
                        Log.i(TAG, "doLogin13: " + plain_text);
                    }

                    if (Build.SERIAL.length() == 12) {

                        uImei = "000" + Build.SERIAL;
                        uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                        plain_text = uImei;

                        Log.i(TAG, "doLogin12: " + plain_text);
                    }
                    if (Build.SERIAL.length() == 11) {

                        uImei = "0000" + Build.SERIAL;
                        uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                        plain_text = uImei;
                        Log.i(TAG, "doLogin11: " + plain_text);
                    }

                    if (Build.SERIAL.length() == 10) {

                        uImei = "00000" + Build.SERIAL;
                        uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                        plain_text = uImei;
                        Log.i(TAG, "doLogin10: " + plain_text);
                    }
                    Log.i(TAG, "doLogin9: " + plain_text);
                }

            } else {

                // The id from GetImei is used without truncation or padding.
                uImei = uImei + (new String(Base64.encodeBase64(AES.encode(Constantes.keyStringC, Constantes.ivStringC, json.toString().getBytes()))));
                plain_text = uImei;
            }


            // The SSL setup repeats that of getBancosC2P, so sslContext is initialized before
            // OkHttpHandlerLogout is constructed on the next lines.
            KeyStore ksTrust = Constantes.readKeyStore(getApplicationContext());
            sslContext = SSLContext.getInstance("SSL");

            TrustManagerFactory
                    trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(ksTrust);

            KeyManagerFactory
                    kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ksTrust, "<keystore-password>".toCharArray());

            sslContext.init(kmf.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());

            String URL = Constantes.IP_SESSION + "/doc2plogout";
            new OkHttpHandlerLogout().execute(URL, plain_text);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the logout text on a background thread. On the UI thread it then clears the session
     * whatever the server answered and opens the login screen.
     */
    public class OkHttpHandlerLogout extends AsyncTask<String, String, String> {

        /**
         * Built when the task is constructed, so it takes whatever sslContext holds at that
         * moment. Connect, write and read each time out after 20 seconds.
         */
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        @Override
        protected String doInBackground(String... params) {

            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();

            try {
                Response response = client.newCall(request).execute();
                // The body is returned whatever the HTTP status is, so an error page also counts
                // as a non-null response.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {

            // Both branches do the same work, so a failed or timed-out request still logs the user
            // out locally.
            try {
                if (response != null) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("ve.com.eldenia.TTYPE");
                    editor.remove("ve.com.eldenia.TPORC");
                    editor.remove("ve.com.eldenia.TTYPE");
                    editor.remove("ve.com.eldenia.TVALUE");
                    editor.remove("ve.com.eldenia.NAM");
                    editor.remove("ve.com.eldenia.NAF");
                    editor.remove("ve.com.eldenia.UBI");
                    editor.remove("ve.com.eldenia.KSN");
                    editor.remove("ve.com.eldenia.TPC");
                    editor.remove("ve.com.eldenia.RIF");
                    editor.remove("ve.com.eldenia.USER_CUENTA");
                    editor.remove("ve.com.eldenia.BANK_ADQ");
                    editor.remove("ve.com.eldenia.TER");
                    editor.remove("ve.com.eldenia.TPCN");
                    editor.remove("ve.com.eldenia.CCR");
                    editor.remove("ve.com.eldenia.USER");
                    editor.remove("ve.com.eldenia.TLF");
                    editor.remove("ve.com.eldenia.CAFU");
                    editor.remove("ve.com.eldenia.SCOD");
                    editor.remove("ve.com.eldenia.UID");
                    editor.commit();

                    // Drops the in-memory affiliate and restores Keys to the default values from
                    // Constantes, so the next login starts from the same keys as a fresh start.
                    Constantes.afiliado = null;
                    Constantes.valid = true;

                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);

                    Intent intent = new Intent(Activity_C2P.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                } else {

                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("ve.com.eldenia.TTYPE");
                    editor.remove("ve.com.eldenia.TPORC");
                    editor.remove("ve.com.eldenia.TTYPE");
                    editor.remove("ve.com.eldenia.TVALUE");
                    editor.remove("ve.com.eldenia.NAM");
                    editor.remove("ve.com.eldenia.NAF");
                    editor.remove("ve.com.eldenia.UBI");
                    editor.remove("ve.com.eldenia.KSN");
                    editor.remove("ve.com.eldenia.TPC");
                    editor.remove("ve.com.eldenia.RIF");
                    editor.remove("ve.com.eldenia.USER_CUENTA");
                    editor.remove("ve.com.eldenia.BANK_ADQ");
                    editor.remove("ve.com.eldenia.TER");
                    editor.remove("ve.com.eldenia.TPCN");
                    editor.remove("ve.com.eldenia.CCR");
                    editor.remove("ve.com.eldenia.USER");
                    editor.remove("ve.com.eldenia.TLF");
                    editor.remove("ve.com.eldenia.CAFU");
                    editor.remove("ve.com.eldenia.SCOD");
                    editor.remove("ve.com.eldenia.UID");
                    editor.commit();
                    Constantes.afiliado = null;
                    Constantes.valid = true;

                    Keys.setKeyJson(Constantes.keyJsonC);
                    Keys.setIvJson(Constantes.ivJsonC);
                    Keys.setKeyString(Constantes.keyStringC);
                    Keys.setIvString(Constantes.ivStringC);

                    Intent intent = new Intent(Activity_C2P.this, Activity_Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                }

            } catch (NullPointerException nul) {
                // A NullPointerException, for example from a null settings, is only printed, and
                // the screen stays where it is.
                nul.printStackTrace();
            }
        }
    }

    //HTTP REQUEST
    public class OkHttpHandler extends AsyncTask<String, String, String> {

        /**
         * As in the logout task, sslContext is read here at construction, with 20-second timeouts.
         */
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .build();

        @Override
        protected String doInBackground(String... params) {

            Request.Builder builder = new Request.Builder();
            builder.url(params[0]);
            builder.post(RequestBody.create(MediaType.parse("text/plain"), params[1]));
            Request request = builder.build();

            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {

            try {
                if (response != null) {
                    Log.e(TAG, "onResponse: " + response);

                    JSONObject jsonObject = new JSONObject(response);
                    Log.e(TAG, "onResponse: " + jsonObject);

                    // Every response that parses as JSON dismisses the progress dialog here,
                    // before "R" is looked at.
                    dialog_process.dismissWithAnimation();

                    if (jsonObject.isNull("R")) {
                        Log.i(TAG, "onResponse2: " + response);
                        Log.i(TAG, "onResponse2: " + jsonObject);
                    } else {
                        if (jsonObject.getString("R").equals("0")) {

                            dialog_process.dismissWithAnimation();

                            // "bancos" holds a JSON array encoded as a string, so it is parsed a
                            // second time. Each entry needs bank_alias, bank_code and bank_logo,
                            // or getString throws a JSONException that is handled below.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("bancos"));
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject object = jsonArray.getJSONObject(i);

                                // The constructor receives the alias, the code and the logo, in
                                // that order.
                                Banco banco = new Banco(object.getString("bank_alias"), object.getString("bank_code"), object.getString("bank_logo"));

                                bancos.add(banco);
                            }

                        } else if (jsonObject.getString("R").equals("1")) {

                            dialog_process.dismissWithAnimation();

                            // "M" is decrypted with the key and IV currently held in Keys. The
                            // text is only logged before navigating away.
                            String data = new String(AES.decode(Keys.getKeyJson(), Keys.getIvJson(), jsonObject.getString("M")));
                            Log.i(TAG, "doBancoW: " + data);

                            Intent intent = new Intent(Activity_C2P.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();

                        } else if (jsonObject.getString("R").equals("4")) {

                            dialog_process.dismissWithAnimation();

                            // Result "4" starts the logout flow, which ends on the login screen.
                            dologout();

                        }
                    }

                } else {
                    dialog_process.dismissWithAnimation();

                    // A null response comes from a failed or timed-out request. The message is
                    // left in Constantes.Operacion for Activity_Process_New.
                    Constantes.Operacion = "Timeout!, intente mas tarde";


                    Intent intent = new Intent(Activity_C2P.this, Activity_Process_New.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }

            } catch (RuntimeException ex) {
                // RuntimeExceptions are caught first and only dismiss the dialog, so the user
                // stays on this screen. JSONException is a checked exception, so it is not caught
                // here.
                Log.e("Error", "1 es " + ex.toString());
                dialog_process.dismissWithAnimation();

            } catch (JSONException jse) {

                dialog_process.dismissWithAnimation();
                Log.e("Error", "2 es " + jse.toString());
                jse.printStackTrace();

                // A malformed response body or bank entry sends the user back to Activity_Nav,
                // with this message left in Constantes.Operacion.
                Constantes.Operacion = "Error en la data";

                Intent intent = new Intent(Activity_C2P.this, Activity_Nav.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } catch (Exception ex) {

                // Any other checked exception, for example from AES.decode, is handled like a data
                // error.
                dialog_process.dismissWithAnimation();
                Log.e("Error", "3 es " + ex.toString());

                Constantes.Operacion = "Error en la data";

                Intent intent = new Intent(Activity_C2P.this, Activity_Nav.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }
}
