package in.gov.meldato.shramadhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.shramadhan.pravasijharkhand.R;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import clmsweb.PortalStub;
import in.gov.meldato.shramadhan.utilities.VerhoeffAlgorithm;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the portal stand-in where clmsweb.baseUrl points, and waits on the app's main looper. */
public abstract class PortalTestSupport {

    static final int PORT = URI.create(System.getProperty("clmsweb.baseUrl")).getPort();
    static HttpServer server;

    static {
        startPortal();
    }

    static void startPortal() {
        try {
            server = PortalStub.start(PORT);
        } catch (BindException alreadyRunning) {
            server = null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, letting time pass, until the condition holds (Volley answers there). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Picks the item with that text, as a tap in the spinner's list would. */
    static void pick(Spinner spinner, String item) {
        waitUntil(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(item)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return;
            }
        }
        fail(item + " is not in the list");
    }

    /** The message of the app's latest dialog, once one shows (not a progress or date dialog). */
    static String latestDialogMessage() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The 12-digit number made of the 11 given digits and the check digit that passes Verhoeff. */
    static String validAadhaar(String elevenDigits) {
        for (int digit = 0; ; digit++) {
            if (VerhoeffAlgorithm.validateVerhoeff(elevenDigits + digit)) return elevenDigits + digit;
        }
    }

    /** No line of the app's log holds the text, such as a personal number. */
    static void assertNotLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(text));
    }

    /** Registers a worker with the portal directly and returns the worker ID that it answers. */
    static String registerDirectly(String aadhaar) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)
                new URL(System.getProperty("clmsweb.baseUrl") + "jhmigwRegistration").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"aadhaar_no\":\"" + aadhaar + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getString("responceString");
        }
    }

    /** Opens the screen from the home screen: a button by its id, else the drawer's item. */
    static <T extends Activity> T open(int id, Class<T> screen) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View button = main.findViewById(id);
        if (button != null) button.performClick();
        else main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_main)).getMenu().findItem(id));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** After a failed submit, as laid out on screen: the banner above the name field, the gender choices on the gender line. */
    static void assertBannerOnTopAndGenderOnItsLine(View form) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] banner = span(form, R.id.banner), name = span(form, R.id.edttxtApplicantName);
        int[] gender = span(form, R.id.edttxtGender), choices = span(form, R.id.radioGenderGroup);
        assertTrue("banner at " + banner[0] + ", name at " + name[0], banner[1] <= name[0]);
        assertTrue("choices at " + choices[0] + ", gender at " + gender[0], choices[0] >= gender[0] && choices[1] <= gender[1]);
    }

    /** The top and bottom of a view on screen. */
    private static int[] span(View form, int id) {
        View view = form.findViewById(id);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[] {at[1], at[1] + view.getHeight()};
    }

    static void tap(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back, then the toolbar's arrow, each ask the question first: No keeps the screen, Yes closes it. */
    static void assertBackAndArrowAsk(Activity screen, int toolbar, int question) {
        screen.onBackPressed();
        assertEquals(screen.getString(question), latestDialogMessage());
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        arrow(screen.findViewById(toolbar));
        assertEquals(screen.getString(question), latestDialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    private static void arrow(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }
}
