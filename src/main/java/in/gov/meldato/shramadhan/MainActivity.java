/*
 * Runs the home screen: a navigation drawer, plus buttons that start the registration, grievance
 * and skill-editing screens, download a handbook PDF, or open the phone dialer with a listed
 * number. onCreate forces the Hindi locale before inflating the layout so its strings resolve from
 * Hindi resources, then wires every button and number view to the single onClick handler. Starting
 * one of the three screens disables the other two buttons until onResume enables them again. The
 * handbook download checks write-storage permission first. If the permission is missing, the
 * outcome arrives in onRequestPermissionsResult, which starts the download when permission is
 * granted.
 */
package in.gov.meldato.shramadhan;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.shramadhan.pravasijharkhand.R;

import in.gov.meldato.shramadhan.utilities.Constants;

import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code matched in onRequestPermissionsResult to identify this permission request.
     */
    private static final int REQUEST_WRITE_PERMISSION = 10;

    DrawerLayout drawerLayoutMain;
    NavigationView navigationViewMain;
    Toolbar toolBarMain;
    Button btnRegistration, btnGrievance, btnEditSkill, btnDownloadHandbook;
    /**
     * Exit confirmation created on each back press while the drawer is closed.
     */
    BackCheckDialog alert;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegistration:
                // Makes the other two buttons unclickable while this screen starts; onResume makes
                // them clickable again on return.
                btnGrievance.setClickable(false);
                btnEditSkill.setClickable(false);
                openRegistrationFormActivity();
                break;
            case R.id.btnGrievance:
                btnRegistration.setClickable(false);
                btnEditSkill.setClickable(false);
                openGrievanceFormActivity();
                break;
            case R.id.btnEditSkill:
                btnRegistration.setClickable(false);
                btnGrievance.setClickable(false);
                openEditSkillActivity();
                break;
            case R.id.btnDownloadHandbook:
                // When the permission is already held, the download starts at once. Otherwise the
                // system prompt appears and the flow continues in onRequestPermissionsResult.
                int checkWritePermission = ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (checkWritePermission == PackageManager.PERMISSION_GRANTED) {
                    Log.e("INFO","WRITE Permission already granted"
                            + checkWritePermission);
                    downloadHandbook();
                }
                else {
                    Log.e("INFO","Requesting WRITE Permission"
                            + checkWritePermission);
                    ActivityCompat.requestPermissions(
                            MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_PERMISSION);
                }
                break;

            // Each number view passes its own number. openDialer only fills in the dialer, and the
            // user still places the call.
            case R.id.txtLandlineNo1:
                openDialer("05550100001");
                break;
            case R.id.txtLandlineNo2:
                openDialer("05550100002");
                break;
            case R.id.txtLandlineNo3:
                openDialer("05550100003");
                break;
            case R.id.txtLandlineNo4:
                openDialer("05550100004");
                break;

            // These go through the same dialer intent as the landlines, with the country code
            // included.
            case R.id.txtWhatsappNo1:
                openDialer("+915550100011");
                break;
            case R.id.txtWhatsappNo2:
                openDialer("+915550100012");
                break;
            case R.id.txtWhatsappNo3:
                openDialer("+915550100013");
                break;
            case R.id.txtWhatsappNo4:
                openDialer("+915550100014");
                break;
            case R.id.txtWhatsappNo5:
                openDialer("+915550100015");
                break;

            // Any other view wired to this listener gets a placeholder toast.
            default:
                Toast.makeText(this, "Nothing yet!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is forced to Hindi before setContentView so the inflated layout picks up
        // Hindi string resources. It also becomes the default locale for the process.
        Locale locale = new Locale("hi");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_main);

        // Logs the OS, API level and device model each time the activity is created.
        String deviceDebugInfo = "Pravasi-Jharkhand-Device-info:\n OS Version: "
                + System.getProperty("os.version")
                + "(" + Build.VERSION.INCREMENTAL + ")";
        deviceDebugInfo += "\n OS API Level: "  + Build.VERSION.RELEASE
                + "(" + Build.VERSION.SDK_INT + ")";
        deviceDebugInfo += "\n Device: "        + Build.DEVICE;
        deviceDebugInfo += "\n Model (and Product): "   + Build.MODEL
                + " ("+ Build.PRODUCT + ")";
        deviceDebugInfo += "\n PravasiJharkhand_1.2 (PROD)";
        Log.e("INFO", deviceDebugInfo);

        drawerLayoutMain = findViewById(R.id.drawer_main);
        navigationViewMain = findViewById(R.id.nav_main);
        toolBarMain = findViewById(R.id.appBarMain);

        setSupportActionBar(toolBarMain);

        // Raised above sibling views so taps on drawer items are not taken by views drawn over it.
        navigationViewMain.bringToFront();

        // The toggle puts the drawer icon on the toolbar and opens or closes the drawer; syncState
        // makes the icon match the drawer's current state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayoutMain,
                toolBarMain, R.string.opennav, R.string.closenav);
        drawerLayoutMain.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        navigationViewMain.setNavigationItemSelectedListener(this);
        navigationViewMain.setCheckedItem(R.id.nav_register);

        btnRegistration = findViewById(R.id.btnRegistration);
        btnRegistration.setOnClickListener(this);
        btnGrievance = findViewById(R.id.btnGrievance);
        btnGrievance.setOnClickListener(this);
        btnEditSkill = findViewById(R.id.btnEditSkill);
        btnEditSkill.setOnClickListener(this);
        btnDownloadHandbook = findViewById(R.id.btnDownloadHandbook);
        btnDownloadHandbook.setOnClickListener(this);

        // The number views are not kept in fields; onClick tells them apart by view ID alone.
        findViewById(R.id.txtLandlineNo1).setOnClickListener(this);
        findViewById(R.id.txtLandlineNo2).setOnClickListener(this);
        findViewById(R.id.txtLandlineNo3).setOnClickListener(this);
        findViewById(R.id.txtLandlineNo4).setOnClickListener(this);
        findViewById(R.id.txtWhatsappNo1).setOnClickListener(this);
        findViewById(R.id.txtWhatsappNo2).setOnClickListener(this);
        findViewById(R.id.txtWhatsappNo3).setOnClickListener(this);
        findViewById(R.id.txtWhatsappNo4).setOnClickListener(this);
        findViewById(R.id.txtWhatsappNo5).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores all three buttons after a return from any screen they started.
        btnGrievance.setClickable(true);
        btnRegistration.setClickable(true);
        btnEditSkill.setClickable(true);
    }

    public void openRegistrationFormActivity() {
        Intent intent = new Intent(this, RegistrationFormActivity.class);
        // Passes the device's API level under the key "API".
        intent.putExtra("API", Build.VERSION.SDK_INT);
        startActivity(intent);
    }

    public void openGrievanceFormActivity() {
        Intent intent = new Intent(this, GrievanceFormActivity.class);
        startActivity(intent);
    }

    public void openEditSkillActivity() {
        Intent intent = new Intent(this, EditSkillActivity.class);
        startActivity(intent);
    }

    public void openDialer(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // A tel: URI lets the dialer open with the number already entered.
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    public void downloadHandbook() {
        // Hands the download to the system DownloadManager, which runs it in the background over
        // Wi-Fi or mobile data and shows a notification when it finishes. The file is saved as a
        // PDF in the public Downloads folder. The toast only confirms that the download was
        // queued.
        Uri uri = Uri.parse(Constants.urlHandbook);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle("Migrant_Worker_Handbook");
        request.setDescription("Downloading Migrant Worker Handbook");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Migrant_Worker_Handbook.pdf");
        request.setMimeType("application/pdf");
        downloadManager.enqueue(request);
        Toast.makeText(this, R.string.txtDownload, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch(requestCode){
            case REQUEST_WRITE_PERMISSION:
                // Only the first result is checked, because exactly one permission was requested.
                if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    Log.e("INFO","WRITE Permission Granted");
                    downloadHandbook();
                }
                else {
                    // grantResults is empty when the request was interrupted
                    Log.e("INFO","WRITE Permission ERR, code = "
                            + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "none"));
                    Toast.makeText(this, R.string.errtxtPermission, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only with the drawer closed does it show the exit
        // confirmation, which is non-cancelable.
        if (drawerLayoutMain.isDrawerOpen(GravityCompat.START)) {
            drawerLayoutMain.closeDrawer(GravityCompat.START);
        } else {
            alert = new BackCheckDialog(MainActivity.this, getString(R.string.txtExitApp));
            alert.setCancelable(false);
            alert.show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case R.id.nav_register:
                openRegistrationFormActivity();
                break;
            case R.id.nav_grievance:
                openGrievanceFormActivity();
                break;
            case R.id.nav_editskill:
                openEditSkillActivity();
                break;
            case R.id.nav_handbook:
                // Goes through the button's click path so the permission check runs the same way
                // as a direct tap.
                btnDownloadHandbook.performClick();
                break;
        }
        // The drawer closes after every selection, and returning true marks the item as selected.
        drawerLayoutMain.closeDrawer(GravityCompat.START);
        return true;
    }
}
