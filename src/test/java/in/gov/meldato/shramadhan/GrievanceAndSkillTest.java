/*
 * Robolectric tests of the grievance form and the skill-update screen, run against the local
 * portal server that PortalTestSupport starts. They cover a successful filing, refusal without
 * Aadhaar consent, field errors and the layout they produce, and skill updates for a known and an
 * unknown worker. They also cover an unreachable portal, a reply lacking its status, and the
 * confirmation before leaving. Two tests stop the shared server and must restart it in finally, or
 * every later test loses its portal.
 */
package in.gov.meldato.shramadhan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.shramadhan.pravasijharkhand.R;

import com.sun.net.httpserver.HttpServer;

import in.gov.meldato.shramadhan.utilities.VerhoeffAlgorithm;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GrievanceAndSkillTest extends PortalTestSupport {

    @Test
    public void grievanceIsFiledAndOkGoesHome() {
        GrievanceFormActivity g = filledGrievance(true);
        g.findViewById(R.id.btnSubmitGrievance).performClick();
        String msg = latestDialogMessage();
        // The message is passed as the assertion's text, so a failure shows what the dialog said.
        // The portal's reply is expected to carry the fixed marker checked here.
        assertTrue(msg, msg.startsWith(g.getString(R.string.txtSubmitComplainSuccess)) && msg.contains("MWC"));
        // The Aadhaar number typed into the form must not appear in any log line.
        assertNotLogged(validAadhaar("58775000001"));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(g.isFinishing());
    }

    @Test
    public void grievanceWithoutConsentIsNotSent() {
        GrievanceFormActivity g = filledGrievance(false);
        // The dialog shown before the click is kept. assertSame then proves that no progress or
        // answer dialog opened, so nothing was sent.
        Dialog before = ShadowDialog.getLatestDialog();
        g.findViewById(R.id.btnSubmitGrievance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(g.getString(R.string.txtAlertAadhaarConsent), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void blankAndInvalidGrievanceFieldsAreMarked() {
        GrievanceFormActivity g = open(R.id.nav_grievance, GrievanceFormActivity.class);
        String bad = "512345678901";
        // A 12-digit number whose check digit fails Verhoeff, so the error comes from the checksum
        // rule and not from the length.
        assertFalse(VerhoeffAlgorithm.validateVerhoeff(bad));
        // Five digits is too short for a mobile number, and the name field is left blank.
        type(g, R.id.edttxtMobileNo, "12345");
        type(g, R.id.edttxtAadhaar, bad);
        g.findViewById(R.id.btnSubmitGrievance).performClick();
        assertEquals(g.getString(R.string.errtxtBlank), error(g, R.id.edttxtApplicantName));
        assertEquals(g.getString(R.string.errtxtInvalid), error(g, R.id.edttxtMobileNo));
        assertEquals(g.getString(R.string.errtxtAadhaar), error(g, R.id.edttxtAadhaar));
        assertEquals(View.VISIBLE, g.findViewById(R.id.banner).getVisibility());
        assertBannerOnTopAndGenderOnItsLine(g.getWindow().getDecorView());
    }

    @Test
    public void skillOfRegisteredWorkerIsUpdated() throws Exception {
        // The worker is created straight through the portal. The screen's ID field takes the
        // returned ID without its first six characters.
        String id = registerDirectly(validAadhaar("52345678901"));
        EditSkillActivity e = updateSkill(id.substring(6));
        assertEquals(e.getString(R.string.txtSubmitESSuccess), latestDialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(e.isFinishing());
    }

    @Test
    public void unknownWorkerIsRefusedAndFormStays() {
        // A number the portal has not registered gets the error reply, and OK leaves the screen
        // open for another try.
        EditSkillActivity e = updateSkill("9999999");
        assertEquals(e.getString(R.string.txtSubmitESError), latestDialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertFalse(e.isFinishing());
    }

    @Test
    public void unreachablePortalShowsNoInternet() {
        // A null server means starting it hit a BindException, so this test would have no server
        // of its own to stop.
        assertNotNull(server);
        server.stop(0);
        try {
            EditSkillActivity e = updateSkill("1000001");
            assertEquals(e.getString(R.string.errtxtInternet), latestDialogMessage());
        } finally {
            // Restarted in finally so that later tests still find the portal.
            startPortal();
        }
    }

    @Test
    public void aReplyWithoutItsStatusIsAFailure() throws Exception {
        GrievanceFormActivity g = filledGrievance(true);
        server.stop(0);
        // The replacement listens on the same port and answers every path under /clmsweb/ with
        // status 200 and the two bytes of an empty JSON object.
        HttpServer portal = HttpServer.create(new InetSocketAddress(PORT), 0);
        portal.createContext("/clmsweb/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        portal.start();
        try {
            g.findViewById(R.id.btnSubmitGrievance).performClick();
            assertEquals(g.getString(R.string.txtSubmitComplainError), latestDialogMessage());
            tap(DialogInterface.BUTTON_POSITIVE);
            assertFalse(g.isFinishing());
            // Both the grievance and the skill screen must treat the empty reply as a failure.
            EditSkillActivity e = updateSkill("1000001");
            assertEquals(e.getString(R.string.txtSubmitESError), latestDialogMessage());
        } finally {
            portal.stop(0);
            startPortal();
        }
    }

    @Test
    public void backAndArrowAskBeforeLeaving() {
        // open() clicks the view when the id names one and otherwise selects the drawer item, so
        // both the home-button route and the drawer route are covered.
        assertBackAndArrowAsk(open(R.id.btnGrievance, GrievanceFormActivity.class), R.id.appBarGrievance, R.string.txtExitGR);
        assertBackAndArrowAsk(open(R.id.nav_editskill, EditSkillActivity.class), R.id.appBarES, R.string.txtExitES);
    }

    static GrievanceFormActivity filledGrievance(boolean consent) {
        GrievanceFormActivity g = open(R.id.btnGrievance, GrievanceFormActivity.class);
        type(g, R.id.edttxtApplicantName, "Sita Devi");
        type(g, R.id.edttxtParentName, "Ram Prasad");
        g.findViewById(R.id.radioOptionFemale).performClick();
        type(g, R.id.edttxtMobileNo, "9876543210");
        type(g, R.id.edttxtAadhaar, validAadhaar("58775000001"));
        type(g, R.id.edttxtApplicantAddress, "Kanke Road, Ranchi");
        type(g, R.id.edttxtPoliceStation, "Kanke");
        // Tapping the district field shows its spinner, and picking an entry must copy its text
        // back into the field.
        g.findViewById(R.id.edttxtDistrict).performClick();
        pick(g.findViewById(R.id.spinnerDistrict), "राँची");
        assertEquals("राँची", ((EditText) g.findViewById(R.id.edttxtDistrict)).getText().toString());
        type(g, R.id.edttxtComplaint, "Wages for March not paid");
        // Without consent the checkbox stays unticked, which the submit must refuse.
        if (consent) g.findViewById(R.id.checkIAgree).performClick();
        return g;
    }

    static EditSkillActivity updateSkill(String digits) {
        EditSkillActivity e = open(R.id.btnEditSkill, EditSkillActivity.class);
        type(e, R.id.edttxtMWID, digits);
        e.findViewById(R.id.edttxtESkill).performClick();
        Spinner skills = e.findViewById(R.id.spinnerESkill);
        // Picks the third entry of the skill-level array, so the array needs at least three items.
        pick(skills, e.getResources().getStringArray(R.array.txtArraySkillLevel)[2]);
        e.findViewById(R.id.btnUpdateSkill).performClick();
        return e;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String error(Activity a, int id) {
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        // Returns null when no error is set, so comparing an expected message against it fails
        // plainly instead of throwing.
        return error == null ? null : error.toString();
    }
}
