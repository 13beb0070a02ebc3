package in.gov.meldato.shramadhan;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.shramadhan.pravasijharkhand.R;

import in.gov.meldato.shramadhan.utilities.Constants;

/**
 * Shows the outcome of a submission. After SUCCESS, OK finishes the form's activity and so goes
 * back to the home screen; after any other outcome OK only closes the dialog, so the user can try
 * again.
 */
public class AcknowledgementDialog extends AlertDialog {

    public AcknowledgementDialog(Activity activity, String message, Constants.requestStatus status) {
        super(activity);
        setMessage(message);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.txtOK), (dialog, which) -> {
            if (status == Constants.requestStatus.SUCCESS) {
                activity.finish();
            }
        });
    }
}
