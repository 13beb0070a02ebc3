/*
 * Robolectric checks of start-up. The splash must hand over to the home screen after its delay.
 * Each registration step and the grievance, skill and handbook screens must inflate the views that
 * the other tests rely on.
 */
package in.gov.meldato.shramadhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.shramadhan.pravasijharkhand.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends PortalTestSupport {

    @Test
    public void splashLeadsToHomeScreenAfterItsDelay() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing starts at once; the home screen waits for the splash's delay.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // This runs 1900 ms of looper time, so the splash's delay must not exceed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The home screen is built from the intent the splash actually sent, so any extras it
        // carries reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.txtWhatsappNo5));
    }

    @Test
    public void everyScreenOpensWithItsViews() {
        RegistrationFormActivity registration = Robolectric.setupActivity(RegistrationFormActivity.class);
        ViewPager pager = registration.findViewById(R.id.regPager);
        int[] stepViews = {R.id.btnNextFromBasicInfo, R.id.btnNextFromHomeAddress, R.id.btnNextFromEmpInfo,
                R.id.btnSubmitFromBankInfo};
        for (int step = 0; step < stepViews.length; step++) {
            registration.setCurrentItem(step, false);
            // Idling lets the pager attach the selected step's fragment before its button is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(registration.findViewById(stepViews[step]));
        }
        assertNotNull(Robolectric.setupActivity(GrievanceFormActivity.class).findViewById(R.id.btnSubmitGrievance));
        assertNotNull(Robolectric.setupActivity(EditSkillActivity.class).findViewById(R.id.btnUpdateSkill));
        ViewGroup handbook = Robolectric.setupActivity(HandbookActivity.class).findViewById(android.R.id.content);
        // The handbook screen's content frame holds a single view.
        assertEquals(1, handbook.getChildCount());
        // Four pages, matching the four step buttons checked above.
        assertEquals(4, pager.getAdapter().getCount());
    }
}
