/*
 * Robolectric tests of the splash and home screens. The splash offers to uninstall earlier app
 * packages and then opens the home screen. The handbook download needs storage permission and is
 * queued on DownloadManager, helpline numbers open the dialer, and back closes the drawer before
 * asking to leave. Helpers advance the main looper's clock, draw frames so drawer slides finish,
 * fake installed packages, and read started intents and queued downloads from Robolectric shadows.
 */
package in.gov.meldato.shramadhan;

import static android.content.DialogInterface.*;
import static android.content.pm.PackageManager.*;
import static in.gov.meldato.shramadhan.utilities.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.shramadhan.pravasijharkhand.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends PortalTestSupport {
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Moves the main looper's clock forward by ms, running every task that falls due in that time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Frames drawn as time passes let drawer slides end.
    static void frames(Activity activity) {
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Ten draws 100 ms apart cover one second of animation.
        for (int i = 0; i < 10; i++, idle(100)) activity.getWindow().getDecorView().draw(screen);
    }

    static SplashActivity splashWith(String... installed) {
        // Packages are added to the shadow package manager before the splash is created, so its
        // start-up check finds them.
        for (String pkg : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        return Robolectric.setupActivity(SplashActivity.class);
    }

    static void assertOpens(Class<?> screen, Activity from) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * An uninstall request must be ACTION_DELETE with data package:<name> and the request code
     * given for that package.
     */
    static void assertUninstalls(String pkg, int code, ShadowActivity.IntentForResult asked) {
        assertEquals(Intent.ACTION_DELETE, asked.intent.getAction());
        assertEquals("package:" + pkg, asked.intent.getDataString());
        assertEquals(code, asked.requestCode);
    }

    static MenuItem navItem(MainActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_main)).getMenu().findItem(id);
    }

    static ShadowDownloadManager downloads(Activity activity) {
        return shadowOf((DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE));
    }

    static void assertHandbookQueued(MainActivity main, int id) {
        // Request ids count up from 0 in enqueue order, and the toast text confirms the download
        // was announced.
        assertEquals(urlHandbook, shadowOf(downloads(main).getRequest(id)).getUri().toString());
        assertEquals(main.getString(R.string.txtDownload), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashUninstallsOldVersionsOnYes() {
        SplashActivity splash = splashWith(pkgPreviousVersion1, pkgPreviousVersion2);
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.getButton(BUTTON_POSITIVE).performClick();
        // idle(0) runs the click's posted work without moving the clock.
        idle(0);
        ShadowActivity shadow = shadowOf(splash);
        // The shadow hands the requests back with the second version's first, as the asserts below
        // record.
        ShadowActivity.IntentForResult p2 = shadow.getNextStartedActivityForResult(),
                p1 = shadow.getNextStartedActivityForResult();
        assertUninstalls(pkgPreviousVersion1, REQUEST_CODE_UNINSTALLP1, p1);
        assertUninstalls(pkgPreviousVersion2, REQUEST_CODE_UNINSTALLP2, p2);
        // Reporting the first uninstall as done leaves an ACTION_DELETE as the next started
        // activity, and peek checks it without taking it off.
        shadow.receiveResult(p1.intent, Activity.RESULT_OK, null);
        assertEquals(Intent.ACTION_DELETE, shadow.peekNextStartedActivity().getAction());
        // 1200 ms later the home screen has opened and the splash is finishing.
        idle(1200);
        assertOpens(MainActivity.class, splash);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashGoesHomeOnNo() {
        SplashActivity splash = splashWith(pkgPreviousVersion2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        // After No, the home screen has not opened at 1000 ms but has by 1100 ms, and it is opened
        // only once.
        idle(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertOpens(MainActivity.class, splash);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void handbookDownloadsWithPermission() {
        // Permission is granted before the activity starts, so the button and the drawer item each
        // queue the download at once, as requests 0 and 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnDownloadHandbook).performClick();
        assertHandbookQueued(main, 0);
        // Cleared so that the second check reads the drawer item's own toast.
        ShadowToast.reset();
        main.onNavigationItemSelected(navItem(main, R.id.nav_handbook));
        assertHandbookQueued(main, 1);
    }

    @Test
    public void handbookAsksForPermissionFirst() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnDownloadHandbook).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(REQUEST_WRITE_EXTERNAL_STORAGE, asked.requestCode);
        assertArrayEquals(new String[] {WRITE}, asked.requestedPermissions);
        String[] perms = asked.requestedPermissions;
        // A denial shows the permission error and queues nothing; a later grant queues the
        // handbook as request 0.
        main.onRequestPermissionsResult(10, perms, new int[] {PERMISSION_DENIED});
        assertEquals(main.getString(R.string.errtxtPermission), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads(main).getRequestCount());
        main.onRequestPermissionsResult(10, perms, new int[] {PERMISSION_GRANTED});
        assertHandbookQueued(main, 0);
    }

    @Test
    public void helplineNumbersOpenTheDialer() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        for (int id : new int[] {R.id.txtLandlineNo1, R.id.txtLandlineNo2, R.id.txtLandlineNo3, R.id.txtLandlineNo4,
                R.id.txtWhatsappNo1, R.id.txtWhatsappNo2, R.id.txtWhatsappNo3, R.id.txtWhatsappNo4, R.id.txtWhatsappNo5}) {
            TextView number = main.findViewById(id);
            number.performClick();
            Intent dial = shadowOf(main).getNextStartedActivity();
            // ACTION_DIAL only fills in the dialer, so no call permission is involved. The
            // expected number is each label's text, trimmed.
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + number.getText().toString().trim(), dial.getDataString());
        }
    }

    @Test
    public void backClosesDrawerThenAsksToLeave() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawer_main);
        drawer.openDrawer(GravityCompat.START);
        // Drawing frames lets the opening slide end before the drawer is checked.
        frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer, and no dialog may appear yet.
        assertNull(ShadowDialog.getLatestDialog());
        main.onBackPressed();
        // The second back press asks to leave, and the activity finishes only after Yes.
        assertEquals(main.getString(R.string.txtExitApp), latestDialogMessage());
        assertFalse(main.isFinishing());
        tap(BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}
