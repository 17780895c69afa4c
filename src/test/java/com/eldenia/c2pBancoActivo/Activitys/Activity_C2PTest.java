/*
 * Drives Activity_C2P under Robolectric against a local HTTPS gateway, started on a free port for
 * each test. The tests check layout, bank loading, field formatting, validation, navigation and
 * error handling. setUp resets the static Constantes state, installs a logged-in affiliate and
 * grants phone-state permission with an IMEI. It also routes AsyncTask work to a paused executor,
 * so a test decides when gateway calls run by calling answer(). Helpers open the activity, fill
 * and submit the form, and check which screen starts next; tearDown stops the gateway.
 */
package com.eldenia.c2pBancoActivo.Activitys;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.eldenia.c2pBancoActivo.Model.Afiliado;
import com.eldenia.c2pBancoActivo.Model.Constantes;
import com.eldenia.c2pBancoActivo.Model.Keys;
import com.eldenia.c2pBancoActivo.Model.Transaccion;
import com.eldenia.c2pBancoActivo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;

import gateway.Gateway;

@RunWith(RobolectricTestRunner.class)
public class Activity_C2PTest {

    private Gateway gateway;
    /**
     * Work queued here waits for runAll. This lets a test inspect the screen before any gateway
     * answer arrives, as opensWithItsFormAndAsksForTheBanks does with the searching dialog.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which port() reads back, so repeated runs
        // don't collide on a fixed port.
        gateway = new Gateway(0);
        // Points the app at this test's gateway; the timeout and no-JSON tests change the address
        // again afterwards.
        Constantes.IP_SESSION = "https://localhost:" + gateway.port();
        // These fields are static and survive from one test's activity to the next. A leftover
        // message or earlier entries would change another test's suggestions and checks.
        Constantes.Operacion = null;
        Constantes.arrayList_phone.clear();
        Constantes.arrayList_cedula.clear();
        Constantes.arrayList_amount.clear();
        Constantes.arrayList_concept.clear();
        // What the login leaves: the affiliate with an open session, on a device that gives its IMEI
        Constantes.afiliado = new Afiliado("1001", "T-1001", "U-1001", "SC-1001-7f3a", "tienda.centro");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Gives the device an IMEI for the activity's device-id lookup; withoutImei removes it
        // again.
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("356938035643809");
        // From here on, the app's AsyncTasks queue on background instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void tearDown() {
        // Runs even after a failed test, so the server's port is always released.
        gateway.stop();
    }

    // Android 10 and later keep the serial from apps that aren't privileged
    @Implements(Build.class)
    public static class ShadowBuildOfAndroid10 extends ShadowBuild {
        @Implementation
        protected static String getSerial() {
            throw new SecurityException("getSerial needs READ_PRIVILEGED_PHONE_STATE");
        }
    }

    // A device that gives no IMEI, only its ANDROID_ID
    private void withoutImei() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    private Activity_C2P open() {
        // setup() creates, starts and resumes the activity, so its onCreate work, including
        // queuing the bank request, is done on return.
        return Robolectric.buildActivity(Activity_C2P.class).setup().get();
    }

    // The gateway calls run, then their answers on the main thread
    private void answer() {
        // runAll returns how many tasks it ran. An answer can queue a further call, such as a
        // logout after an expired session, so the loop repeats until a round runs nothing.
        while (background.runAll() > 0) {
            shadowOf(getMainLooper()).idle();
        }
    }

    private TextView field(Activity_C2P activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private Activity_C2P submit(String bank, String cedula, String phone, String amount, String concept) {
        Activity_C2P activity = open();
        // Waits for the bank answer first, because the bank list arrives asynchronously.
        answer();
        // Sets the bank as plain text on autoTxt instead of picking it through the sheet; the
        // document type is always V.
        Activity_C2P.autoTxt.setText(bank);
        field(activity, R.id.spin_ci).setText("V");
        field(activity, R.id.edt_cedula).setText(cedula);
        field(activity, R.id.edt_phone).setText(phone);
        field(activity, R.id.edt_amount).setText(amount);
        field(activity, R.id.edt_concept).setText(concept);
        activity.findViewById(R.id.btn_next).performClick();
        return activity;
    }

    private void assertOpened(Activity_C2P activity, Class<?> screen) {
        // Takes the next started intent off the queue, so two calls on one activity check two
        // successive launches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void opensWithItsFormAndAsksForTheBanks() {
        Activity_C2P activity = open();

        for (int id : new int[]{R.id.btn_back, R.id.btn_qr, R.id.spin_ci, R.id.edt_cedula, R.id.edt_phone,
                R.id.edt_amount, R.id.edt_concept, R.id.btn_next}) {
            assertNotNull(activity.findViewById(id));
        }
        // getTextSize is in pixels, which at Robolectric's default mdpi density equals the
        // layout's sp value.
        assertEquals(16f, field(activity, R.id.btn_next).getTextSize(), 0.1f);
        // Nothing has called answer() yet, so the field still shows its placeholder and the
        // searching dialog stays open.
        assertEquals("Seleccione un banco", Activity_C2P.autoTxt.getText().toString());
        assertEquals("¡Buscando bancos disponibles!",
                ((cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
    }

    @Test
    @Config(qualifiers = "w1600dp-h2560dp-xlarge-port-mdpi")
    public void aTabletOf2560x1600GetsItsOwnLayout() {
        // The xlarge qualifier selects the tablet resources, which the doubled text size reveals.
        assertEquals(32f, field(open(), R.id.btn_next).getTextSize(), 0.1f);
    }

    @Test
    public void theBankSheetOffersTheGatewaysBanksAndAPickFillsTheField() {
        Activity_C2P activity = open();
        answer();

        Activity_C2P.autoTxt.performClick();
        // Idling lets the fragment transaction commit before the sheet is looked up by its tag.
        shadowOf(getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog");
        ListView list = sheet.getView().findViewById(R.id.list_bancos);
        // Three banks, in the order of the gateway's data.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Banco Activo", list.getAdapter().getItem(0));
        assertEquals("Mercantil", list.getAdapter().getItem(2));

        // Position 1 picks the second bank. The sheet's listener copies its name and dismisses the
        // sheet, so after idling the tag is gone.
        list.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals("Banesco", Activity_C2P.autoTxt.getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Dialog"));

        // Focusing the field, not only clicking it, opens the sheet again.
        Activity_C2P.autoTxt.requestFocus();
        shadowOf(getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Dialog"));
    }

    @Test
    public void theFieldsTakeTheDocumentTypeAndFormatCedulaAndAmount() {
        Activity_C2P activity = open();

        AutoCompleteTextView spin_ci = activity.findViewById(R.id.spin_ci);
        // The widget opens its drop-down on ACTION_UP alone, so this single event is enough to
        // show all five document types.
        spin_ci.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(spin_ci.isPopupShowing());
        assertEquals(5, spin_ci.getAdapter().getCount());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView().performItemClick(null, 2, 2);
        assertEquals("E", spin_ci.getText().toString());

        field(activity, R.id.edt_cedula).setText("12345678");
        assertEquals("12.345.678", field(activity, R.id.edt_cedula).getText().toString());

        // The amount is typed as hundredths, with each digit entering from the right. So 2550
        // reads 25,50, a lone 7 is padded to 0,07, and 12345678 also gains a thousands dot as
        // 123.456,78.
        field(activity, R.id.edt_amount).setText("2550");
        assertEquals("25,50", field(activity, R.id.edt_amount).getText().toString());
        field(activity, R.id.edt_amount).setText("7");
        assertEquals("0,07", field(activity, R.id.edt_amount).getText().toString());
        field(activity, R.id.edt_amount).setText("12345678");
        assertEquals("123.456,78", field(activity, R.id.edt_amount).getText().toString());
    }

    @Test
    @Config(shadows = ShadowBuildOfAndroid10.class)
    public void aValidFormGoesToThePasswordAndItsEntriesAreSuggestedAfter() {
        // With getSerial throwing, the submit must succeed without a serial. Later, withoutImei
        // also removes the IMEI, leaving only ANDROID_ID.
        Activity_C2P activity = submit("Banesco", "12345678", "04141234567", "2550", "Almuerzo");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Password_C2P.class.getName(), intent.getComponent().getClassName());
        // In the extra, the bank field holds the picked bank's code rather than its name, and the
        // cedula loses its dots behind the V.
        Transaccion transaccion = (Transaccion) intent.getSerializableExtra("ve.com.eldenia.TRANSACCION");
        assertEquals("V12345678", transaccion.getCedula());
        assertEquals("0134", transaccion.getBanco());
        assertEquals(2550, transaccion.getMonto());
        assertEquals("25,50", transaccion.getMonto_process());
        assertEquals("584141234567", transaccion.getPhone());
        assertEquals("Almuerzo", transaccion.getConcept());
        assertEquals("Compra C2P", transaccion.getTipo_cuenta());

        // A fresh activity offers the entries of the earlier submit as the first suggestion of
        // each field. The cedula and amount keep their formatted text.
        Activity_C2P next = open();
        assertEquals("04141234567", ((AutoCompleteTextView) next.findViewById(R.id.edt_phone)).getAdapter().getItem(0));
        assertEquals("12.345.678", ((AutoCompleteTextView) next.findViewById(R.id.edt_cedula)).getAdapter().getItem(0));
        assertEquals("25,50", ((AutoCompleteTextView) next.findViewById(R.id.edt_amount)).getAdapter().getItem(0));
        assertEquals("Almuerzo", ((AutoCompleteTextView) next.findViewById(R.id.edt_concept)).getAdapter().getItem(0));

        // Even with neither serial nor IMEI, the form still reaches the password screen.
        withoutImei();
        assertOpened(submit("Banesco", "12345678", "04141234567", "2550", "Almuerzo"), Activity_Password_C2P.class);
    }

    @Test
    public void eachMistakeShowsItsErrorAndNothingIsSent() {
        // Each row pairs the field expected to show an error with a submit that breaks one rule.
        // The rows cover no bank picked, a short cedula, an empty concept, the concept Pago #1, a
        // zero amount, a short phone, and a full-length phone starting 0212.
        Object[][] cases = {
                {R.id.autoTextViewBanks, submit("Seleccione un banco", "12345678", "04141234567", "2550", "Almuerzo")},
                {R.id.edt_cedula, submit("Banesco", "123", "04141234567", "2550", "Almuerzo")},
                {R.id.edt_concept, submit("Banesco", "12345678", "04141234567", "2550", "")},
                {R.id.edt_concept, submit("Banesco", "12345678", "04141234567", "2550", "Pago #1")},
                {R.id.edt_amount, submit("Banesco", "12345678", "04141234567", "0", "Almuerzo")},
                {R.id.edt_phone, submit("Banesco", "12345678", "0414123", "2550", "Almuerzo")},
                {R.id.edt_phone, submit("Banesco", "12345678", "02121234567", "2550", "Almuerzo")},
        };
        for (Object[] c : cases) {
            Activity_C2P activity = (Activity_C2P) c[1];
            // A non-null error marks the field, and no started activity means nothing went on to
            // the password screen.
            assertNotNull(field(activity, (Integer) c[0]).getError());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void qrAndBackLeaveTheForm() {
        Activity_C2P activity = open();
        activity.findViewById(R.id.btn_qr).performClick();
        assertOpened(activity, Activity_Amount_C2P.class);

        activity = open();
        activity.findViewById(R.id.btn_back).performClick();
        assertOpened(activity, Activity_Nav.class);

        activity = open();
        // The system back press takes the same route as btn_back.
        activity.onBackPressed();
        assertOpened(activity, Activity_Nav.class);
    }

    @Test
    public void anAffiliateWithoutC2PReadsTheGatewaysMessageAndGoesBack() {
        // The gateway's data lists this affiliate without C2P, so it answers R 1 with an encrypted
        // message. The test expects that message decrypted and logged under the tag UBII.
        Constantes.afiliado = new Afiliado("1002", "T-1002", "U-1002", "SC-1002-91bc", "kiosco.norte");
        Activity_C2P activity = open();
        answer();

        assertTrue(ShadowLog.getLogsForTag("UBII").stream()
                .anyMatch(log -> log.msg.equals("doBancoW: C2P no habilitado para este afiliado")));
        assertOpened(activity, Activity_Nav.class);
    }

    @Test
    @Config(shadows = ShadowBuildOfAndroid10.class)
    public void anExpiredSessionLogsOut() {
        // The gateway answers R 4 to a session it doesn't know. Here the session code, the saved
        // preferences and a non-default key string are all set, so the test can check that logout
        // clears each one.
        Constantes.afiliado = new Afiliado("1001", "T-1001", "U-1001", "SC-1001-0000", "tienda.centro");
        Keys.setKeyString("sessionKeyStr016");
        RuntimeEnvironment.getApplication().getSharedPreferences("ve.com.eldenia.PREFERENCES", 0).edit()
                .putString("ve.com.eldenia.SCOD", "SC-1001-0000").putString("ve.com.eldenia.UID", "U-1001").commit();
        Activity_C2P activity = open();
        answer();

        // The gateway's closed set records each logout it decoded as u_id|scod. This proves the
        // app sent the very session it held.
        assertTrue(gateway.closed.contains("U-1001|SC-1001-0000"));
        assertTrue(activity.getSharedPreferences("ve.com.eldenia.PREFERENCES", 0).getAll().isEmpty());
        assertNull(Constantes.afiliado);
        assertEquals(Constantes.keyStringC, Keys.getKeyString());
        assertOpened(activity, Activity_Login.class);

        // Repeats the logout on a device with only ANDROID_ID, using a fresh session code.
        withoutImei();
        Constantes.afiliado = new Afiliado("1001", "T-1001", "U-1001", "SC-1001-1111", "tienda.centro");
        open();
        answer();
        assertTrue(gateway.closed.contains("U-1001|SC-1001-1111"));
    }

    @Test
    public void anUnreachableGatewayIsATimeout() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            Constantes.IP_SESSION = "https://localhost:" + socket.getLocalPort();
        }
        Activity_C2P activity = open();
        answer();

        assertEquals("Timeout!, intente mas tarde", Constantes.Operacion);
        assertOpened(activity, Activity_Process_New.class);
    }

    @Test
    public void anAnswerThatIsNoJsonIsADataError() {
        // The extra path makes the gateway answer 404 with plain text, which the activity can't
        // parse as JSON.
        Constantes.IP_SESSION += "/nada";
        Activity_C2P activity = open();
        answer();

        assertEquals("Error en la data", Constantes.Operacion);
        assertOpened(activity, Activity_Nav.class);
    }
}
