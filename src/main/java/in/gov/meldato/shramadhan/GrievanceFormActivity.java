/*
 * Collects a grievance through a form, checks it field by field and posts it as JSON to the
 * portal. Each value that passes its check goes into the shared GrievanceData singleton. Gender
 * and district are written there earlier, at the moment they are picked in the radio group and the
 * district spinner. Tapping the district field fetches the district list over Volley and fills a
 * spinner, and the chosen name maps back to a numeric id. Tapping submit runs
 * validateGrievanceForm and, only when it returns true, postJSONObjectToServer, whose reply
 * decides which acknowledgement dialog appears.
 */
package in.gov.meldato.shramadhan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sergivonavi.materialbanner.Banner;
import com.shramadhan.pravasijharkhand.R;

import in.gov.meldato.shramadhan.utilities.Constants;
import in.gov.meldato.shramadhan.utilities.GrievanceData;
import in.gov.meldato.shramadhan.utilities.PortalRequestQueue;
import in.gov.meldato.shramadhan.utilities.VerhoeffAlgorithm;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the district field and the submit button, and as its own
 * checked-change listener for the consent box.
 */
public class GrievanceFormActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    Toolbar gToolbar;
    Button btnSubmitGrievance;
    /**
     * The latest district array from the server; configureSpinner reads it to build the dropdown
     * rows.
     */
    JSONArray volleyResponse;
    /**
     * Runs parallel to valueNameList: index i holds the id of the district named at index i, and
     * index 0 holds id 0 for the placeholder row.
     */
    ArrayList<Integer> keyIDList;
    ArrayList<String> valueNameList;
    JSONObject volleySubmitResponse;
    String grievanceID;
    /**
     * Null until a district is chosen in the spinner, and set back to null each time the district
     * field is tapped.
     */
    Integer districtID;
    AcknowledgementDialog dialogResponse;
    AcknowledgementDialog test;
    RadioGroup radioGroupGender;
    EditText edttxtApplicantName, edttxtParentName, edttxtGender, edttxtApplicantAddress, edttxtPoliceStation, edttxtDistrict, edttxtMobileNo, edttxtAadhaar, edttxtComplaint;
    /**
     * Mirrors the consent checkbox; validateGrievanceForm returns true only when it is set.
     */
    boolean mConsent;
    ProgressDialog pdDistrict;
    Spinner spinnerDistrict;
    ImageView endIconDistrict;
    ScrollView scrollGrievance;
    CheckBox checkIAgree;
    ProgressDialog progressDialog;
    Banner banner;
    BackCheckDialog alert;
    /**
     * Shared singleton that builds up the request body; values set during an earlier failed
     * attempt stay in it until they are overwritten.
     */
    private final GrievanceData mGrievanceData = GrievanceData.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grievance_form);
        initializeViews();
        // Must come after initializeViews, because gToolbar stays null until the views are bound.
        setSupportActionBar(gToolbar);
        gToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        radioGroupGender.bringToFront();
        radioGroupGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int id) {
                // The choice is stored right away as M, F or T. edttxtGender only anchors the
                // blank-gender error, so that error is cleared here.
                hideKeyPad();
                edttxtGender.setError(null);
                switch (id) {
                    case R.id.radioOptionMale:
                        try {
                            mGrievanceData.setGender("M");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.radioOptionFemale:
                        try {
                            mGrievanceData.setGender("F");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.radioOptionOther:
                        try {
                            mGrievanceData.setGender("T");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Both views send their taps to onClick, which tells them apart by view id.
        edttxtDistrict.setOnClickListener(this);
        btnSubmitGrievance.setOnClickListener(this);
        checkIAgree.setOnCheckedChangeListener(this::onCheckedChanged);
        // A touch anywhere in the form hides the keyboard, removes focus from every text field and
        // dismisses the error banner. Returning false lets the scroll view still treat the touch
        // as a scroll.
        scrollGrievance.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyPad();
                edttxtApplicantName.clearFocus();
                edttxtParentName.clearFocus();
                edttxtMobileNo.clearFocus();
                edttxtAadhaar.clearFocus();
                edttxtApplicantAddress.clearFocus();
                edttxtPoliceStation.clearFocus();
                edttxtComplaint.clearFocus();
                banner.dismiss();
                return false;
            }
        });
    }

    private void initializeViews() {
        gToolbar = findViewById(R.id.appBarGrievance);
        btnSubmitGrievance = findViewById(R.id.btnSubmitGrievance);
        edttxtApplicantName = findViewById(R.id.edttxtApplicantName);
        edttxtParentName = findViewById(R.id.edttxtParentName);
        edttxtGender = findViewById(R.id.edttxtGender);
        radioGroupGender = findViewById(R.id.radioGenderGroup);
        edttxtApplicantAddress = findViewById(R.id.edttxtApplicantAddress);
        edttxtPoliceStation = findViewById(R.id.edttxtPoliceStation);
        edttxtDistrict = findViewById(R.id.edttxtDistrict);
        spinnerDistrict = findViewById(R.id.spinnerDistrict);
        endIconDistrict = findViewById(R.id.endiconDistrict);
        edttxtMobileNo = findViewById(R.id.edttxtMobileNo);
        edttxtAadhaar = findViewById(R.id.edttxtAadhaar);
        edttxtComplaint = findViewById(R.id.edttxtComplaint);
        checkIAgree = findViewById(R.id.checkIAgree);
        scrollGrievance = findViewById(R.id.scrollGrievance);
        banner = findViewById(R.id.banner);
    }

    // This method gives the functionality on click of the views.
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edttxtDistrict:
                // The previous id is dropped before the list is fetched again; a new id is set
                // only when a district is chosen.
                districtID = null;
                edttxtDistrict.setError(null);
                endIconDistrict.setVisibility(View.VISIBLE);
                // Fetches the districts with the fixed path suffix 20 from the production base
                // URL; the reply must be a JSON array.
                JsonArrayRequest arrayRequestDistrict = new JsonArrayRequest(Request.Method.GET, Constants.baseUrlPROD + "getDistrict/20", null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        pdDistrict.dismiss();
                        volleyResponse = response;
                        try {
                            // Fills the spinner from the reply and opens its dropdown at once, so
                            // a single tap on the text field leads straight to the list.
                            configureSpinner(view, spinnerDistrict, edttxtDistrict, R.array.txtArrayDistrict, true);
                            spinnerDistrict.performClick();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pdDistrict.dismiss();
                        // On failure the text is emptied, so the district check fails until a
                        // later fetch succeeds and a district is chosen.
                        edttxtDistrict.getText().clear();
                        Log.e("INFO", "Response failure for DISTRICT:" + error);
                        // Volley's error text includes the exception class name, so a
                        // NoConnectionError is told apart from server or parse errors by matching
                        // that text.
                        if (error.toString().contains("com.android.volley.NoConnectionError")) {
                            Log.e("INFO", "No internet");
                            Toast.makeText(GrievanceFormActivity.this, R.string.errtxtInternet, Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("INFO", "Something went wrong.");
                            Toast.makeText(GrievanceFormActivity.this, R.string.errtxtServer, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The request is queued before the dialog is built. Volley delivers responses on
                // the main thread, so the listeners run only after this handler returns, by which
                // time pdDistrict is set.
                PortalRequestQueue.get(GrievanceFormActivity.this).add(arrayRequestDistrict);
                pdDistrict = new ProgressDialog(this);
                pdDistrict.setMessage(getString(R.string.txtGetDistrict));
                // Not cancelable, so the form stays blocked until one of the listeners dismisses
                // it.
                pdDistrict.setCancelable(false);
                pdDistrict.show();
                break;
            case R.id.btnSubmitGrievance:
                try {
                    // Posts only when every field passes and consent is given. A failed package
                    // lookup or JSON write stops the submit and leaves only a stack trace.
                    if (validateGrievanceForm(view)) {
                        postJSONObjectToServer(view);
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                Log.e("INFO", "Grievance default click");
        }
    }


    // This method checks which CheckBox is toggled
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.checkIAgree:
                hideKeyPad();
                mConsent = isChecked;
                break;
            default:
                break;
        }
    }

    // This method shows the exit alert dialog on click of toolbar navigation
    @Override
    public void onBackPressed() {
        // Both the system back key and the toolbar arrow end up here. The default back behaviour
        // is not called, so leaving always goes through this non-cancelable dialog.
        alert = new BackCheckDialog(this, getString(R.string.txtExitGR));
        alert.setCancelable(false);
        alert.show();
    }

    // This method configures the spinner dropdowns.
    private void configureSpinner(View view, Spinner spinner, EditText editText, int textArray, boolean isServerResponse) throws JSONException {
        hideKeyPad();
        editText.setError(null);
        ArrayAdapter<CharSequence> spinnerAdapter;
        if (isServerResponse) {
            if (volleyResponse != null) {
                String[] arrayValues = getResources().getStringArray(textArray);
                keyIDList = new ArrayList<>();
                valueNameList = new ArrayList<>();
                for (int i = 0; i < volleyResponse.length(); i++) {
                    JSONObject jsonObject = volleyResponse.getJSONObject(i);
                    // The id field is read as a string and parsed to an Integer, so it must hold
                    // digits only.
                    keyIDList.add(i, Integer.valueOf(jsonObject.getString(arrayValues[0])));
                    valueNameList.add(i, jsonObject.getString(arrayValues[1]).trim());
                }
                keyIDList.add(0, 0);
                valueNameList.add(0, getString(R.string.txtSelect));
            } else {
                Log.e("INFO", "HTTP Response NULL");
            }
            spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, valueNameList);
        } else {
            spinnerAdapter = ArrayAdapter.createFromResource(this, textArray, android.R.layout.simple_spinner_item);
        }
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            String selectedSpinnerItem;

            // Position 0 is the placeholder: choosing it empties the text field, so validation
            // treats the district as blank.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    selectedSpinnerItem = null;
                    editText.setText("");
                } else {
                    selectedSpinnerItem = parent.getItemAtPosition(position).toString();
                    editText.setText(selectedSpinnerItem);
                    if (textArray == R.array.txtArrayDistrict) {
                        // The id is found by looking up the chosen name in valueNameList; if two
                        // names are the same, indexOf returns the first one, so its id is used.
                        // Example: with rows [Select, A, B] and ids [0, 5, 9], choosing B gives
                        // indexOf("B") = 2 and a district id of 9.
                        districtID = keyIDList.get(valueNameList.indexOf(selectedSpinnerItem));
                        try {
                            mGrievanceData.setDistrict(districtID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                spinner.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //validate aadhar number
    public static boolean validateAadharNumber(String aadharStr) {
        // The value must be exactly twelve digits before the Verhoeff checksum runs. A string with
        // a letter or a thirteenth digit is rejected without the checksum.
        Pattern aadharPattern = Pattern.compile("\\d{12}");
        boolean isValidAadhar = aadharPattern.matcher(aadharStr).matches();
        if (isValidAadhar) {
            isValidAadhar = VerhoeffAlgorithm.validateVerhoeff(aadharStr);
        }
        return isValidAadhar;
    }

    // This method validates parameters of grievance form
    private boolean validateGrievanceForm(View view) throws JSONException, PackageManager.NameNotFoundException {
        // Every field is checked even after an error, so each failing field shows its error. Each
        // failure calls requestFocus, which leaves focus on the last failing field. Only values
        // that pass are written to mGrievanceData.
        int errorCount = 0;
        final String applicantName = edttxtApplicantName.getText().toString();
        if (applicantName.length() == 0) {
            edttxtApplicantName.requestFocus();
            edttxtApplicantName.setError(getString(R.string.errtxtBlank));
            errorCount++;
        } else if (!applicantName.matches("[a-zA-Z ]+|[\\u0900-\\u097F ]+")) {
            edttxtApplicantName.requestFocus();
            edttxtApplicantName.setError(getString(R.string.errtxtInvalid));
            errorCount++;
        } else {
            mGrievanceData.setName(applicantName);
        }

        final String parentsName = edttxtParentName.getText().toString();
        // There is no separate blank check here. An empty parent name fails the pattern, because
        // both alternatives need at least one character, and it is reported as invalid.
        if (parentsName.matches("[a-zA-Z ]+|[\\u0900-\\u097F ]+")) {
            mGrievanceData.setParentName(parentsName);
        } else {
            edttxtParentName.requestFocus();
            edttxtParentName.setError(getString(R.string.errtxtInvalid));
            errorCount++;
        }

        // -1 means no button is checked; the gender value itself was stored when the button was
        // chosen.
        if (radioGroupGender.getCheckedRadioButtonId() == -1) {
            edttxtGender.requestFocus();
            edttxtGender.setError(getString(R.string.errtxtBlank));
            errorCount++;
        }

        final String mobile = edttxtMobileNo.getText().toString();
        if (mobile.length() == 0) {
            edttxtMobileNo.requestFocus();
            edttxtMobileNo.setError(getString(R.string.errtxtBlank));
            errorCount++;
        } else if (mobile.length() < 10 || !mobile.matches("^[6-9]{1}[0-9]+")) {
            edttxtMobileNo.requestFocus();
            edttxtMobileNo.setError(getString(R.string.errtxtInvalid));
            errorCount++;
        } else {
            mGrievanceData.setMobileNumber(mobile);
        }

        final String aadhaar = edttxtAadhaar.getText().toString();
        if (aadhaar.length() == 0) {
            edttxtAadhaar.requestFocus();
            edttxtAadhaar.setError(getString(R.string.errtxtBlank));
            errorCount++;
        } else if (aadhaar.length() < 12) {
            edttxtAadhaar.requestFocus();
            edttxtAadhaar.setError(getString(R.string.errtxtInvalid));
            errorCount++;
        } else if (validateAadharNumber(aadhaar)) {
            mGrievanceData.setAadhaarNumber(aadhaar);
        } else {
            edttxtAadhaar.requestFocus();
            edttxtAadhaar.setError(getString(R.string.errtxtAadhaar));
            errorCount++;
        }

        final String address = edttxtApplicantAddress.getText().toString();
        if (address.length() == 0) {
            edttxtApplicantAddress.requestFocus();
            edttxtApplicantAddress.setError(getString(R.string.errtxtBlank));
            errorCount++;
        } else {
            mGrievanceData.setApplicantAddress(address);
        }

        final String policeStation = edttxtPoliceStation.getText().toString();
        if (policeStation.length() == 0) {
            edttxtPoliceStation.requestFocus();
            edttxtPoliceStation.setError(getString(R.string.errtxtBlank));
            errorCount++;
        } else {
            mGrievanceData.setPoliceStation(policeStation);
        }

        // Only the text is checked here; the district id was stored when the district was chosen.
        if (edttxtDistrict.getText().toString().length() == 0) {
            edttxtDistrict.requestFocus();
            // The end icon is hidden while the error shows, and tapping the field makes it visible
            // again.
            endIconDistrict.setVisibility(View.INVISIBLE);
            edttxtDistrict.setError(getString(R.string.errtxtBlank));
            errorCount++;
        }

        final String complaint = edttxtComplaint.getText().toString();
        if (complaint.length() == 0) {
            edttxtComplaint.requestFocus();
            edttxtComplaint.setError(getString(R.string.errtxtBlank));
            errorCount++;
        } else {
            mGrievanceData.setGrievance(complaint);
        }

        // The version name and app type "2" are written on every attempt, before the error count
        // is checked.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
        String versionName = info.versionName;
        mGrievanceData.setAppVersion(versionName);
        mGrievanceData.setAppType("2");
        if (errorCount != 0) {
            // Brought to the top of the z-order before it is shown; any later touch on the scroll
            // view dismisses it.
            banner.bringToFront();
            banner.show();
            return false;
        }
        // Consent is checked last, so its toast appears only once every field is valid.
        if (mConsent) {
            return true;
        } else {
            Toast.makeText(GrievanceFormActivity.this, R.string.txtAlertAadhaarConsent, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    // This method submits the grievance form to the server
    private void postJSONObjectToServer(View view) throws JSONException {
        Log.e("INFO", "Posting Grievance Data");
        //Submitting grievance data to server
        JsonObjectRequest objectRequestGrievance = new JsonObjectRequest(Request.Method.POST, Constants.urlGrievancePROD, mGrievanceData.toJSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                volleySubmitResponse = response;
                Log.e("INFO", "Response for Grievance:" + volleySubmitResponse);
                progressDialog.dismiss();
                try {
                    grievanceID = volleySubmitResponse.getString("responceString");
                    // A reply counts as a success only when "responceString" contains the
                    // complaint prefix. Any other text shows the failure dialog.
                    if (grievanceID.contains(Constants.prefixComplainID)) {
                        Log.e("INFO", "Response grievanceID:" + grievanceID);
                        dialogResponse = new AcknowledgementDialog(GrievanceFormActivity.this, getString(R.string.txtSubmitComplainSuccess) + " " + grievanceID, Constants.requestStatus.SUCCESS);
                    } else {
                        dialogResponse = new AcknowledgementDialog(GrievanceFormActivity.this, getString(R.string.txtSubmitComplainError), Constants.requestStatus.FAILURE);
                    }
                } catch (JSONException e) {
                    // A reply without "responceString" carries no grievance ID, so it is a failure.
                    e.printStackTrace();
                    dialogResponse = new AcknowledgementDialog(GrievanceFormActivity.this, getString(R.string.txtSubmitComplainError), Constants.requestStatus.FAILURE);
                }
                dialogResponse.setCancelable(false);
                dialogResponse.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("INFO", "Response failure for Grievance:" + error);
                progressDialog.dismiss();
                // Uses the same class-name text test as the district fetch, but shows a dialog
                // with NO_INTERNET or ERROR status instead of a toast.
                if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    dialogResponse = new AcknowledgementDialog(GrievanceFormActivity.this, getString(R.string.errtxtInternet), Constants.requestStatus.NO_INTERNET);
                } else {
                    dialogResponse = new AcknowledgementDialog(GrievanceFormActivity.this, getString(R.string.errtxtServer), Constants.requestStatus.ERROR);
                }
                dialogResponse.setCancelable(false);
                dialogResponse.show();
            }
        });
        PortalRequestQueue.get(GrievanceFormActivity.this).add(objectRequestGrievance);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txtSubmitComplainDialog));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // This method hides keypad
    public void hideKeyPad() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
