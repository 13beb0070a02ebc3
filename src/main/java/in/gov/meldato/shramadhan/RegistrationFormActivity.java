/*
 * Hosts a four-step registration form as a pager of fragments whose tabs serve only as a progress
 * display. onCreate reads the "API" intent extra before configureViewPagerAndTabs runs, because
 * the tab views built there check it to decide on icon tinting. Swiping is turned off and the tab
 * strip is made untappable, so the page moves only through setCurrentItem, while
 * setProgressIndicator marks finished steps in separate progress views. Back, from the toolbar or
 * the device, opens a confirmation dialog.
 */
package in.gov.meldato.shramadhan;

import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.shramadhan.pravasijharkhand.R;

import in.gov.meldato.shramadhan.utilities.Constants;
import in.gov.meldato.shramadhan.utilities.RegistrationData;

import org.json.JSONException;

public class RegistrationFormActivity extends AppCompatActivity {

    private final RegistrationData mRegistrationData = RegistrationData.getInstance();
    Toolbar regToolBar;
    FloatingActionButton btnNext;
    TabLayout regTab;
    NonSwipeableViewPager regPager;
    BackCheckDialog alert;
    /**
     * One TextView per tab, built by formCustomTabView and installed as that tab's custom view;
     * sized by Constants.regTabCount.
     */
    TextView[] customTabTextView;

    /**
     * Indexed by tab position together with tabTitles; both hold four entries, matching
     * Constants.regTabCount, which bounds the loop that reads them.
     */
    private int[] tabIcons = {R.drawable.ic_baseline_folder_shared_36, R.drawable.ic_baseline_house_36,
                              R.drawable.ic_baseline_work_36, R.drawable.ic_baseline_account_balance_36};

    private int[] tabTitles = {R.string.txtFragmentBasicInfo,
                               R.string.txtFragmentHomeAddress,
                               R.string.txtFragmentEmploymentInfo,
                               R.string.txtFragmentBankInfo};

    /**
     * SDK level passed in under the "API" extra; 0 when the extra is absent, which skips the tint
     * branch in formCustomTabView.
     */
    int api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_form);

        regToolBar = findViewById(R.id.appBarReg);
        setSupportActionBar(regToolBar);
        // The toolbar's navigation icon goes through onBackPressed, so it shows the same exit
        // dialog as the device Back key.
        regToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        api = getIntent().getIntExtra("API", 0);
        configureViewPagerAndTabs();
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this method alone never finishes the activity;
        // setCancelable(false) stops Back or an outside tap from dismissing the dialog.
        alert = new BackCheckDialog(RegistrationFormActivity.this, getString(R.string.txtExitReg));
        alert.setCancelable(false);
        alert.show();
    }


    //*********************** ViewPager ********************************************

    private void configureViewPagerAndTabs() {

        //block swipe on viewPager, using custom viewPager Class
        regPager = findViewById(R.id.regPager);
        regPager.setPagingEnabled(false);
        regPager.bringToFront();

        //assign custom adapter
        regPager.setAdapter(new PageAdapter(getSupportFragmentManager()));

        regTab = findViewById(R.id.tabRegistrationForm);

        //set viewPager with tab layout
        regTab.setupWithViewPager(regPager);

        //clear automatically created listener and disabled all touchable element of tab
        regTab.clearOnTabSelectedListeners();

        // The touchables are collected after setupWithViewPager, so they are the tab views it
        // created from the adapter's pages; doing this earlier would find no tabs to disable.
        for (View view : regTab.getTouchables()) {
            view.setEnabled(false);
        }

        // Fixed mode lays out all tabs at once with no scrolling, which is why long titles are
        // split onto two lines.
        regTab.setTabMode(TabLayout.MODE_FIXED);

        //For custom Tab View
        customTabTextView = new TextView[Constants.regTabCount];

        // Runs last because it fetches tabs with getTabAt, and those exist only after
        // setupWithViewPager has built them from the adapter.
        formCustomTabView(customTabTextView);
    }


    /**
     * Moves the last word onto a second line so a title fits its tab: "Bank Account Details"
     * becomes "Bank Account" over "Details", while a single word such as "Bank" comes back
     * unchanged.
     */
    private String formatTabTitlefromResource(String title) {
        int spacePosition = title.lastIndexOf(" ");

        if(spacePosition == -1) {
            return title;
        } else {
            return title.substring(0, spacePosition) + "\n" + title.substring(spacePosition+1);
        }
    }

    //*********************** viewPager Operations ********************************************
    private int getItem(int i) throws JSONException {
        // Offset from the current page, e.g. current page 1 with i = 1 gives 2; no bounds check is
        // done here.
        return regPager.getCurrentItem() + i;
    }

    /**
     * The tab strip still follows the page after this call, since only the tab-side listeners were
     * cleared, not the pager's page-change listener.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        regPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * Marks step 0 to 3 as done by giving its progress view the bordered background and a check
     * icon at its end; any other position matches no case, leaves progressTV null and changes
     * nothing. Nothing here removes a mark once set.
     */
    public void setProgressIndicator(int position) {
        TextView progressTV = null;
        Log.e("INFO", "progress pos = " + position);

        switch(position) {
            case 0:
                progressTV = findViewById(R.id.progress0);
                break;
            case 1:
                progressTV = findViewById(R.id.progress1);
                break;
            case 2:
                progressTV = findViewById(R.id.progress2);
                break;
            case 3:
                progressTV = findViewById(R.id.progress3);
                break;
        }

        if(progressTV != null) {
            progressTV.setBackgroundResource(R.drawable.progress_custom_border);
            progressTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                                               R.drawable.ic_baseline_check_circle_12, 0);
        }
    }
    //*********************** viewPager Operations - END ********************************************


    public void hideKeyPad() {
        // Both keypad helpers act only on the focused view; with nothing focused they do nothing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyPad() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }


    private void formCustomTabView(TextView[] textObject) {
        try {
            // One ColorStateList from the state_colors resource colors both the text and, when
            // tinting applies, the icon, so both change together with the tab's state.
            XmlResourceParser xrp = getResources().getXml(R.color.state_colors);
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);

            for (int i = 0; i < Constants.regTabCount; i++) {
                textObject[i] = new TextView(this);
                textObject[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textObject[i].setTypeface(Typeface.DEFAULT_BOLD);
                textObject[i].setTextSize(16);
                textObject[i].setTextColor(csl);
                // api level is passed in by the starting activity
                if (api >= Build.VERSION_CODES.M) {
                    // setCompoundDrawableTintList exists from API 23 (M) on; the check uses the
                    // passed-in level rather than Build.VERSION.SDK_INT.
                    textObject[i].setCompoundDrawableTintList(csl);
                }
                // The icon sits in the top slot, above the text; tabIcons and tabTitles share
                // index i.
                textObject[i].setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[i], 0, 0);
                textObject[i].setText(formatTabTitlefromResource(getString(tabTitles[i])));
                // getTabAt returns null if the adapter made fewer tabs than regTabCount; that
                // exception, like any from parsing the color resource, is caught below and leaves
                // the remaining tabs without custom views.
                regTab.getTabAt(i).setCustomView(textObject[i]);
            }

        } catch(Exception e) { e.printStackTrace(); }
    }

}
