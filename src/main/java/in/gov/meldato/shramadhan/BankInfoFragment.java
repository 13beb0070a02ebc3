/*
 * Last step of the registration form. It reads the account number, IFSC and nominee, checks each
 * against its pattern, and copies the valid ones into the RegistrationData singleton that the
 * earlier steps also fill. When all three pass, it posts the singleton's JSON through the
 * process-wide Volley queue while a progress dialog that cannot be cancelled waits. The listeners
 * close that dialog and open an AcknowledgementDialog, whose status decides whether OK leaves the
 * form. Touching the scroll area hides the keypad, clears focus from the fields and dismisses the
 * error banner.
 */
package in.gov.meldato.shramadhan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sergivonavi.materialbanner.Banner;
import com.shramadhan.pravasijharkhand.R;

import in.gov.meldato.shramadhan.utilities.Constants;
import in.gov.meldato.shramadhan.utilities.PortalRequestQueue;
import in.gov.meldato.shramadhan.utilities.RegistrationData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bank step of the registration form, the last one. Submit validates it, then posts the whole
 * RegistrationData collected by the four steps.
 */
public class BankInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared with the other steps. This fragment adds only the bank fields, and the posted body is
     * whatever the singleton holds at submit time.
     */
    private final RegistrationData mRegistrationData = RegistrationData.getInstance();

    FloatingActionButton btnSubmitFromBankInfo;
    EditText edttxtAccountNo, edttxtIFSC, edttxtNominee;
    ScrollView scrollBankInfo;
    Banner banner;
    ProgressDialog progressDialog;
    AcknowledgementDialog dialogResponse;

    public static BankInfoFragment newInstance() {
        BankInfoFragment fragment = new BankInfoFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bank_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnSubmitFromBankInfo = view.findViewById(R.id.btnSubmitFromBankInfo);
        edttxtAccountNo = view.findViewById(R.id.edttxtAccountNo);
        edttxtIFSC = view.findViewById(R.id.edttxtIFSC);
        edttxtNominee = view.findViewById(R.id.edttxtNominee);
        scrollBankInfo = view.findViewById(R.id.scrollBankInfo);
        banner = view.findViewById(R.id.banner);

        btnSubmitFromBankInfo.setOnClickListener(this);
        // The listener casts the host to RegistrationFormActivity to call hideKeyPad, so this
        // fragment works only inside that activity.
        scrollBankInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((RegistrationFormActivity) getActivity()).hideKeyPad();
                edttxtAccountNo.clearFocus();
                edttxtIFSC.clearFocus();
                edttxtNominee.clearFocus();
                banner.dismiss();
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmitFromBankInfo) {
            try {
                if (validateBankInfo()) {
                    postJSONObjectToServer();
                }
            } catch (JSONException e) {
                // A JSONException from building the request body is only printed, and neither a
                // progress nor an answer dialog appears.
                e.printStackTrace();
            }
        }
    }

    private boolean validateBankInfo() throws JSONException {
        // Every field is checked even after one fails, so each bad field gets its own error. Each
        // failure calls requestFocus in turn, so focus ends on the last bad field. Valid fields
        // are stored even when another field fails.
        int errorCount = 0;

        // matches() tests the whole string against 9 to 18 digits. An 8-digit "12345678", or a
        // number holding a space, is invalid.
        String accountNo = edttxtAccountNo.getText().toString();
        if (accountNo.length() == 0) {
            edttxtAccountNo.requestFocus();
            edttxtAccountNo.setError(getString(R.string.errtxtBlank));
            errorCount++;
        } else if (!accountNo.matches("[0-9]{9,18}")) {
            edttxtAccountNo.requestFocus();
            edttxtAccountNo.setError(getString(R.string.errtxtInvalid));
            errorCount++;
        } else {
            mRegistrationData.setBankAccountNumber(accountNo);
        }

        // An IFSC is four letters for the bank, a zero, then six letters or digits for the branch.
        String ifsc = edttxtIFSC.getText().toString();
        // Only upper-case letters pass, so "abcd0123456" fails while "ABCD0123456" passes, since
        // no case conversion is done.
        if (ifsc.length() == 0) {
            edttxtIFSC.requestFocus();
            edttxtIFSC.setError(getString(R.string.errtxtBlank));
            errorCount++;
        } else if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            edttxtIFSC.requestFocus();
            edttxtIFSC.setError(getString(R.string.errtxtInvalid));
            errorCount++;
        } else {
            mRegistrationData.setBankIFSCcode(ifsc);
        }

        // A name must be made only of Latin letters and spaces, or only of Devanagari-block
        // characters and spaces. A name that mixes both scripts, or holds a digit, is invalid.
        String nominee = edttxtNominee.getText().toString();
        if (nominee.length() == 0) {
            edttxtNominee.requestFocus();
            edttxtNominee.setError(getString(R.string.errtxtBlank));
            errorCount++;
        } else if (nominee.matches("[a-zA-Z ]+|[\\u0900-\\u097F ]+")) {
            mRegistrationData.setBankNominee(nominee);
        } else {
            edttxtNominee.requestFocus();
            edttxtNominee.setError(getString(R.string.errtxtInvalid));
            errorCount++;
        }

        if (errorCount == 0) {
            return true;
        } else {
            // The banner stays up until the next touch on the scroll area dismisses it.
            banner.show();
            return false;
        }
    }

    private void postJSONObjectToServer() throws JSONException {
        JsonObjectRequest registrationRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.urlRegistrationPROD, mRegistrationData.toJSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("INFO", "Response for Registration:" + response);
                        progressDialog.dismiss();
                        // Only a reply that carries a worker ID counts as a registration.
                        String workerID = response.optString("responceString");
                        // optString avoids an exception when the key is absent. Any reply without
                        // the prefix, even a well-formed one, gets FAILURE status, so OK keeps the
                        // form. On success the host's progress indicator is first set to 3, the
                        // bank step's page index.
                        if (workerID.contains(Constants.prefixWorkerID)) {
                            ((RegistrationFormActivity) getActivity()).setProgressIndicator(3);
                            dialogResponse = new AcknowledgementDialog(getActivity(),
                                    getString(R.string.txtSubmitRegSuccess) + " " + workerID,
                                    Constants.requestStatus.SUCCESS);
                        } else {
                            dialogResponse = new AcknowledgementDialog(getActivity(),
                                    getString(R.string.txtSubmitRegError), Constants.requestStatus.FAILURE);
                        }
                        // Not cancellable, so back or an outside touch cannot close it; only OK
                        // does, and its effect depends on the status.
                        dialogResponse.setCancelable(false);
                        dialogResponse.show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("INFO", "Response failure for Registration:" + error);
                progressDialog.dismiss();
                // A missing connection is recognised by the Volley class name in the error's text.
                // Every other Volley error, such as a timeout or an HTTP error status, is shown as
                // a server error. Neither status finishes the form, so the user can submit again.
                if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    dialogResponse = new AcknowledgementDialog(getActivity(),
                            getString(R.string.errtxtInternet), Constants.requestStatus.NO_INTERNET);
                } else {
                    dialogResponse = new AcknowledgementDialog(getActivity(),
                            getString(R.string.errtxtServer), Constants.requestStatus.ERROR);
                }
                dialogResponse.setCancelable(false);
                dialogResponse.show();
            }
        });
        // This is the same queue every screen uses, built once on the application context.
        PortalRequestQueue.get(getContext()).add(registrationRequest);
        // Volley answers on the main thread after this returns, so the dialog exists by then.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.txtSubmitRegDialog));
        // Not cancellable, so the user cannot dismiss it and submit again while the request is in
        // flight.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
