package in.gov.meldato.shramadhan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import clmsweb.PortalStub;

import org.robolectric.shadows.ShadowDialog;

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

    /** The message of the latest dialog once it shows one with a message. */
    static String latestDialogMessage() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
