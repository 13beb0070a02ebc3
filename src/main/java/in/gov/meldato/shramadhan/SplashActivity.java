/*
 * Shows a splash screen and then opens MainActivity, first checking whether either of two older
 * app packages is installed. With neither present it waits 1.9 s; otherwise a dialog offers to
 * uninstall them. Yes opens the system uninstall screen for each package still installed, and the
 * move on then happens from onActivityResult; No waits 1.1 s. Every path leaves through
 * splashWithDelay, which starts the next screen at most once.
 */
package in.gov.meldato.shramadhan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.shramadhan.pravasijharkhand.R;

import static in.gov.meldato.shramadhan.utilities.Constants.REQUEST_CODE_UNINSTALLP1;
import static in.gov.meldato.shramadhan.utilities.Constants.REQUEST_CODE_UNINSTALLP2;
import static in.gov.meldato.shramadhan.utilities.Constants.pkgPreviousVersion1;
import static in.gov.meldato.shramadhan.utilities.Constants.pkgPreviousVersion2;

public class SplashActivity extends Activity {
    PackageManager pm;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        pm = getPackageManager();

        if (!isPackageInstalled(pkgPreviousVersion1, pm) && !isPackageInstalled(pkgPreviousVersion2, pm)) {
            //splash delay
            splashWithDelay(1900);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("\nइस एप्लिकेशन के एक या अधिक पुराने संस्करण मौजूद हैं, " +
                    "क्या आप उन्हें अनइंस्टॉल करना चाहते हैं?" +
                    "\n\n" + "यह किसी भी तरह से नए एप्लिकेशन को प्रभावित नहीं करेगा।")
                    .setTitle("पुराना ऐप हटाएं");
            // Not cancelable, so the user must pick Yes or No; a dismissal by other means would
            // never reach splashWithDelay and the splash would stay.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.txtYES, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each package is checked again and uninstalled separately with its own
                    // request code, so one or two uninstall screens may open back to back.
                    if (isPackageInstalled(pkgPreviousVersion1, pm)) {
                        uninstallPrevious(pkgPreviousVersion1, REQUEST_CODE_UNINSTALLP1);
                    }
                    if (isPackageInstalled(pkgPreviousVersion2, pm)) {
                        uninstallPrevious(pkgPreviousVersion2, REQUEST_CODE_UNINSTALLP2);
                    }

                }
            });
            builder.setNegativeButton(R.string.txtNO, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    //splash delay
                    splashWithDelay(1100);

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

    }


    /**
     * Either uninstall request code leads on after 1.2 s whatever resultCode says, so cancelling
     * the system prompt still continues to MainActivity; other request codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case REQUEST_CODE_UNINSTALLP1 : {
                System.out.println("onActivityResult uninstall P1");
                splashWithDelay(1200);
                break;
            }

            case REQUEST_CODE_UNINSTALLP2 : {
                System.out.println("onActivityResult uninstall P2");
                splashWithDelay(1200);
                break;
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false; flag 0 asks for no extra details.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * ACTION_DELETE with a package: URI opens the system uninstall prompt for that package; the
     * outcome comes back to onActivityResult under requestCode.
     */
    public void uninstallPrevious(String packageName, int requestCode){
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        startActivityForResult(intent, requestCode);
    }

    public void splashWithDelay(long delayMiliSec) {
        // The Handler is created on the main thread, so the runnable runs there. finish() drops
        // the splash from the back stack, so Back from MainActivity does not return here.
        // Both uninstall results may arrive; only the first starts the home screen.
        if (handler != null) return;
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, delayMiliSec);
    }
}
