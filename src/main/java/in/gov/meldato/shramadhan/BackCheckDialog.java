package in.gov.meldato.shramadhan;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.shramadhan.pravasijharkhand.R;

/**
 * Asks the user to confirm leaving a screen. Yes finishes the activity that opened it; No only
 * closes the dialog.
 */
public class BackCheckDialog extends AlertDialog {

    public BackCheckDialog(Activity activity, String message) {
        super(activity);
        setMessage(message);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.txtYES), (dialog, which) -> activity.finish());
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.txtNO), (dialog, which) -> dismiss());
    }
}
