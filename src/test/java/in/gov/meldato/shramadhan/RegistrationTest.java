/*
 * Robolectric tests that fill in the four-step registration form as a user would: they type into
 * each pager step, tap its fields and buttons, and assert on the pager position, field errors,
 * toasts, dialogs and progress marks. The private helpers find each step's fragment by the tag
 * FragmentPagerAdapter gives it, so fields that share ids are looked up in the right step.
 * openForm sets the activity and pager fields the helpers read, so it runs before them. Requests
 * go to the portal reached through the inherited server field, which one test stops and then
 * starts again.
 */
package in.gov.meldato.shramadhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.shramadhan.pravasijharkhand.R;

import in.gov.meldato.shramadhan.utilities.RegistrationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends PortalTestSupport {

    /**
     * Set by openForm, or directly in the restore test; JUnit makes a new instance for each test,
     * so nothing carries over between tests through these fields.
     */
    RegistrationFormActivity activity;
    ViewPager pager;

    /** Opens the form from the home screen's Registration button, or its drawer item. */
    private void openForm(int id) {
        activity = open(id, RegistrationFormActivity.class);
        pager = activity.findViewById(R.id.regPager);
        BasicInfoFragment basicInfo = (BasicInfoFragment) fragment(0);
        // Step 0's fragment must already exist when open returns; otherwise basicInfo is null and
        // the wait throws.
        waitUntil(() -> basicInfo.volleyResponse != null);
    }

    /** The pager's fragment for a step, under the tag that FragmentPagerAdapter gives it. */
    private Fragment fragment(int position) {
        // Gives null for a step whose fragment has not been made yet, and step() then throws, so
        // tests move the pager with setCurrentItem before reading step 2 or 3.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.regPager + ":" + position);
    }

    /** The view of a step of the form; the steps share view ids, so each is looked up in its own. */
    private View step(int position) {
        return fragment(position).getView();
    }

    private void type(View step, int id, String text) {
        ((EditText) step.findViewById(id)).setText(text);
    }

    /**
     * Converted to String so assertEquals can compare it with getString results; a CharSequence of
     * another class would not be equal even with the same text.
     */
    private String error(View step, int id) {
        CharSequence error = ((EditText) step.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Taps a field that loads its list and picks an item from the spinner beside it. */
    private void tapAndPick(View step, int field, int spinner, String item) {
        step.findViewById(field).performClick();
        pick(step.findViewById(spinner), item);
        // Confirms the pick reached the field before any later field that depends on it is tapped.
        assertEquals(item, ((EditText) step.findViewById(field)).getText().toString());
    }

    private void fillBasicInfo(String name, String mobile, String aadhaar) {
        View basic = step(0);
        type(basic, R.id.edttxtApplicantName, name);
        type(basic, R.id.edttxtParentName, "Ramesh Oraon");
        // Dates are written year-month-day without zero padding, the same form the picker produces
        // below.
        type(basic, R.id.edttxtDOB, "1990-1-15");
        ((RadioButton) basic.findViewById(R.id.radioOptionMale)).setChecked(true);
        tapAndPick(basic, R.id.edttxtCategory, R.id.spinnerCategory,
                activity.getResources().getStringArray(R.array.txtArrayCategory)[1]);
        type(basic, R.id.edttxtMobileNo, mobile);
        type(basic, R.id.edttxtAadhaar, aadhaar);
    }

    @Test
    public void aWorkerRegistersThroughAllFourSteps() {
        openForm(R.id.btnRegistration);
        View basic = step(0);
        fillBasicInfo("Sunil Oraon", "9876543210", validAadhaar("31234567890"));
        basic.findViewById(R.id.edttxtDOB).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only checks that the picker was given a range that is not empty.
        assertTrue(picker.getDatePicker().getMaxDate() > picker.getDatePicker().getMinDate());
        // DatePickerDialog months start at zero, so month 2 is March and the field should read
        // 1991-3-5.
        picker.updateDate(1991, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText dob = basic.findViewById(R.id.edttxtDOB);
        waitUntil(() -> dob.getText().toString().equals("1991-3-5"));
        basic.findViewById(R.id.btnNextFromBasicInfo).performClick();
        // Next on the first step waits for the portal, as the already-registered test shows, so
        // the move is polled here; the later steps' Next buttons are asserted at once.
        waitUntil(() -> pager.getCurrentItem() == 1);
        // Index 2 of getCompoundDrawables is the right-hand drawable, which marks step 0 as done
        // in the progress row.
        assertNotNull(((TextView) activity.findViewById(R.id.progress0)).getCompoundDrawables()[2]);

        View home = step(1);
        type(home, R.id.edttxtApplicantAddress, "Kanke Road");
        type(home, R.id.edttxtPostOffice, "Kanke");
        type(home, R.id.edttxtPoliceStation, "Kanke");
        // These names must match entries in the lists the portal returns, or the pick finds no
        // item.
        tapAndPick(home, R.id.edttxtDistrict, R.id.spinnerDistrict, "राँची");
        tapAndPick(home, R.id.edttxtBlock, R.id.spinnerBlock, "कांके");
        type(home, R.id.edttxtPinCode, "834006");
        home.findViewById(R.id.btnNextFromHomeAddress).performClick();
        assertEquals(2, pager.getCurrentItem());

        View work = step(2);
        tapAndPick(work, R.id.edttxtState, R.id.spinnerState, "बिहार");
        tapAndPick(work, R.id.edttxtDistrict, R.id.spinnerDistrict, "पटना");
        tapAndPick(work, R.id.edttxtBlock, R.id.spinnerBlock, "दानापुर");
        // Entries are taken by index from the app's own arrays, so the test follows the app's
        // strings.
        String[] qualifications = activity.getResources().getStringArray(R.array.txtArrayTechQualification);
        tapAndPick(work, R.id.edttxtQual, R.id.spinnerQual, qualifications[2]);
        String[] skills = activity.getResources().getStringArray(R.array.txtArraySkillLevel);
        tapAndPick(work, R.id.edttxtSkill, R.id.spinnerSkill, skills[3]);
        type(work, R.id.edttxtEstablishmentName, "Patna Builders");
        type(work, R.id.edttxtContactNo, "8877665544");
        work.findViewById(R.id.btnNextFromEmpInfo).performClick();
        assertEquals(3, pager.getCurrentItem());

        View bank = step(3);
        type(bank, R.id.edttxtAccountNo, "123456789012");
        type(bank, R.id.edttxtIFSC, "SBIN0001234");
        type(bank, R.id.edttxtNominee, "Sita Devi");
        bank.findViewById(R.id.btnSubmitFromBankInfo).performClick();
        String message = latestDialogMessage();
        // The expected message is the success text, a space, then JHMIGW and seven digits, for
        // example JHMIGW1000001.
        assertTrue(message, message.matches(activity.getString(R.string.txtSubmitRegSuccess) + " JHMIGW\\d{7}"));
        assertNotLogged("123456789012");
        assertNotLogged(validAadhaar("31234567890"));
        assertNotNull(((TextView) activity.findViewById(R.id.progress3)).getCompoundDrawables()[2]);
        // Confirming the success dialog should close the form.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndTheArrowAskBeforeTheFormCloses() {
        openForm(R.id.nav_register);
        assertBackAndArrowAsk(activity, R.id.appBarReg, R.string.txtExitReg);
    }

    @Test
    public void blankAndInvalidFieldsKeepTheStepAndShowTheBanner() {
        openForm(R.id.btnRegistration);
        // A blank name, a five-digit mobile and a twelve-digit number that does not come from
        // validAadhaar should each give their own error.
        fillBasicInfo("", "12345", "123456789012");
        View basic = step(0);
        basic.findViewById(R.id.btnNextFromBasicInfo).performClick();
        assertEquals(activity.getString(R.string.errtxtBlank), error(basic, R.id.edttxtApplicantName));
        assertEquals(activity.getString(R.string.errtxtInvalid), error(basic, R.id.edttxtMobileNo));
        assertEquals(activity.getString(R.string.errtxtAadhaar), error(basic, R.id.edttxtAadhaar));
        assertEquals(View.VISIBLE, basic.findViewById(R.id.banner).getVisibility());
        assertBannerOnTopAndGenderOnItsLine(basic);
        assertEquals(0, pager.getCurrentItem());

        // Jumps straight to the last step without passing the earlier steps' checks; false makes
        // the move happen at once, with no scroll.
        activity.setCurrentItem(3, false);
        View bank = step(3);
        type(bank, R.id.edttxtIFSC, "SBIN1234");
        type(bank, R.id.edttxtNominee, "Sita1");
        bank.findViewById(R.id.btnSubmitFromBankInfo).performClick();
        assertEquals(activity.getString(R.string.errtxtBlank), error(bank, R.id.edttxtAccountNo));
        assertEquals(activity.getString(R.string.errtxtInvalid), error(bank, R.id.edttxtIFSC));
        assertEquals(activity.getString(R.string.errtxtInvalid), error(bank, R.id.edttxtNominee));
        assertEquals(View.VISIBLE, bank.findViewById(R.id.banner).getVisibility());
        // No dialog means the submit request never started, since the bank fields failed their
        // checks.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anAadhaarAlreadyRegisteredStaysOnTheFirstStep() throws Exception {
        String aadhaar = validAadhaar("32345678901");
        // Registers the number before the form opens, so the first step's check finds it already
        // taken.
        registerDirectly(aadhaar);
        openForm(R.id.btnRegistration);
        fillBasicInfo("Sunil Oraon", "9876543210", aadhaar);
        step(0).findViewById(R.id.btnNextFromBasicInfo).performClick();
        // The error only appears once the portal has answered, so it is polled.
        waitUntil(() -> error(step(0), R.id.edttxtAadhaar) != null);
        assertEquals(activity.getString(R.string.errtxtRegAadhaar), error(step(0), R.id.edttxtAadhaar));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aRestoredHomeStepAsksAgainForItsDistrictAndBlock() {
        // Built directly instead of through openForm, so pager is not set until after the recreate
        // below; step() reads only activity.
        ActivityController<RegistrationFormActivity> form = Robolectric.buildActivity(RegistrationFormActivity.class).setup();
        activity = form.get();
        activity.setCurrentItem(1, false);
        tapAndPick(step(1), R.id.edttxtDistrict, R.id.spinnerDistrict, "राँची");
        tapAndPick(step(1), R.id.edttxtBlock, R.id.spinnerBlock, "कांके");
        // recreate destroys and rebuilds the activity, as after a configuration change, and
        // activity must then point to the new instance.
        activity = form.recreate().get();
        pager = activity.findViewById(R.id.regPager);
        View home = step(1);
        // The block's text survives the rebuild, yet Next below still marks district and block
        // blank, so the step checks more than the text in these fields.
        assertEquals("कांके", ((EditText) home.findViewById(R.id.edttxtBlock)).getText().toString());
        home.findViewById(R.id.btnNextFromHomeAddress).performClick();
        assertEquals(activity.getString(R.string.errtxtBlank), error(home, R.id.edttxtDistrict));
        assertEquals(activity.getString(R.string.errtxtBlank), error(home, R.id.edttxtBlock));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void listsAreRefusedUntilTheirParentIsPickedAndDroppedWhenItChanges() throws Exception {
        openForm(R.id.btnRegistration);
        // Step 1 already exists next to step 0, so its block field can be tapped before any
        // district is picked.
        step(1).findViewById(R.id.edttxtBlock).performClick();
        assertEquals(activity.getString(R.string.txtBlockDependency), ShadowToast.getTextOfLatestToast());
        activity.setCurrentItem(2, false);
        step(2).findViewById(R.id.edttxtDistrict).performClick();
        assertEquals(activity.getString(R.string.txtDistrictDependency), ShadowToast.getTextOfLatestToast());
        Spinner blocks = step(2).findViewById(R.id.spinnerBlock);
        step(2).findViewById(R.id.edttxtBlock).performClick();
        assertEquals(activity.getString(R.string.txtBlockDependency), ShadowToast.getTextOfLatestToast());
        // No adapter means the refused tap loaded no list.
        assertEquals(null, blocks.getAdapter());

        View work = step(2);
        tapAndPick(work, R.id.edttxtState, R.id.spinnerState, "बिहार");
        tapAndPick(work, R.id.edttxtDistrict, R.id.spinnerDistrict, "पटना");
        tapAndPick(work, R.id.edttxtBlock, R.id.spinnerBlock, "दानापुर");
        // Changing the state after district and block were picked should drop both: after Next,
        // the data holds 20 for the state and 0 for district and block.
        tapAndPick(work, R.id.edttxtState, R.id.spinnerState, "झारखण्ड");
        work.findViewById(R.id.btnNextFromEmpInfo).performClick();
        assertEquals(3, pager.getCurrentItem());
        RegistrationData data = RegistrationData.getInstance();
        assertEquals("20", data.getWorkState());
        assertEquals("0", data.getWorkDistrict());
        assertEquals("0", data.getWorkBlock());
    }

    @Test
    public void aFailedRequestTellsTheUserSo() {
        openForm(R.id.btnRegistration);
        server.stop(0);
        try {
            step(1).findViewById(R.id.edttxtDistrict).performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.errtxtInternet), ShadowToast.getTextOfLatestToast());
            // A failed request leaves the field empty.
            assertEquals("", ((EditText) step(1).findViewById(R.id.edttxtDistrict)).getText().toString());
        } finally {
            // In finally so startPortal runs even when an assertion above fails.
            startPortal();
        }
    }
}
