/*
 * Collects the first page of a registration form (applicant name, parent name, date of birth,
 * gender, category, mobile and Aadhaar number) and writes accepted values into the shared
 * RegistrationData instance. When the view is created it requests a min/max date range from the
 * server, and that range later bounds the date-of-birth picker. Gender and category are stored as
 * soon as they are picked. Text fields are stored during validation when Next is tapped. From
 * Next, the server is asked whether the Aadhaar number is already registered only if every field
 * passes; a reply other than "1" saves the number and moves the host activity to the next page.
 */
package in.gov.meldato.shramadhan;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sergivonavi.materialbanner.Banner;
import com.shramadhan.pravasijharkhand.R;

import in.gov.meldato.shramadhan.utilities.Constants;
import in.gov.meldato.shramadhan.utilities.PortalRequestQueue;
import in.gov.meldato.shramadhan.utilities.RegistrationData;
import in.gov.meldato.shramadhan.utilities.VerhoeffAlgorithm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the DOB field, the category field and the Next button, and
 * onClick dispatches on the view id.
 */
public class BasicInfoFragment extends Fragment implements View.OnClickListener {
    //Declare all the variables
    private final RegistrationData mRegistrationData = RegistrationData.getInstance();
    ImageView endIconCategory;
    Spinner spinnerCategory;
    EditText edttxtApplicantName, edttxtParentName, edttxtDOB, edttxtGender, edttxtCategory, edttxtMobileNo, edttxtAadhaar;
    RadioGroup radioGroupGender;
    FloatingActionButton btnNextFromBasicInfo;
    ScrollView scrollBasicInfo;
    /**
     * Holds the getDateMinMax reply. It stays null until that request succeeds, and
     * buildDatePicker will not open the picker while it is null.
     */
    JSONObject volleyResponse;
    /**
     * Shown when validation finds any error, and dismissed by any touch on the scroll view.
     */
    Banner banner;

    //Date Picker Dialog Listener
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are zero-based, hence month + 1. Parts are not zero-padded, so 7
            // March 2001 becomes "2001-3-7". The text is saved as the DOB only later, in
            // validateBasicInfo.
            edttxtDOB.setText(String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth));
        }
    };

    /**
     * Attaches an empty argument bundle; nothing in this fragment reads it.
     */
    public static BasicInfoFragment newInstance() {
        BasicInfoFragment fragment = new BasicInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNextFromBasicInfo:
                try {
                    // validateBasicInfo saves each accepted field even when another field fails.
                    // The Aadhaar server check, and the page change after it, happen only when
                    // every field passes.
                    if (validateBasicInfo(v)) {
                        isAadhaarRegistered(edttxtAadhaar.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.edttxtDOB:
                try {
                    // Clears an earlier blank-field error before the picker opens. buildDatePicker
                    // throws JSONException when the date reply lacks min_date or max_date, and
                    // that is caught here.
                    edttxtDOB.setError(null);
                    ((RegistrationFormActivity) getActivity()).hideKeyPad();
                    buildDatePicker();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.edttxtCategory:
                edttxtCategory.setError(null);
                // Shows the end icon again after validation hid it for a blank category.
                endIconCategory.setVisibility(View.VISIBLE);
                ((RegistrationFormActivity) getActivity()).hideKeyPad();
                // Set once: a new adapter would select the placeholder and clear the earlier choice.
                if (spinnerCategory.getAdapter() == null) configureSpinner(v, spinnerCategory);
                // Opens the spinner's dropdown from code, since the category EditText is what the
                // user taps.
                spinnerCategory.performClick();
                break;

            default:
                Toast.makeText(getActivity(), "Default!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here because the fragment manager adds it.
        return inflater.inflate(R.layout.fragment_basic_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
        // Starts the date-range request early, so the reply is usually in volleyResponse before
        // the user taps the DOB field.
        getDateDelimiter();
        // Moves the radio group to the top of its parent's drawing order, so it is drawn and
        // touched above sibling views.
        radioGroupGender.bringToFront();
        // Perform action on Gender radio button click event
        radioGroupGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ((RegistrationFormActivity) getActivity()).hideKeyPad();
                // Gender is saved here rather than in validateBasicInfo, which only checks that
                // some button is checked. edttxtGender exists only to show the error.
                edttxtGender.setError(null);
                switch (checkedId) {
                    case R.id.radioOptionMale:
                        try {
                            // The three buttons map to the codes "M", "F" and "T". Any other
                            // checked id saves nothing.
                            mRegistrationData.setGender("M");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.radioOptionFemale:
                        try {
                            mRegistrationData.setGender("F");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.radioOptionOther:
                        try {
                            mRegistrationData.setGender("T");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            }
        });
        // Each of these three views routes its clicks to onClick above.
        edttxtDOB.setOnClickListener(this);
        edttxtCategory.setOnClickListener(this);
        btnNextFromBasicInfo.setOnClickListener(this);
        // Hide keyboard on screen scroll/touch
        scrollBasicInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((RegistrationFormActivity) getActivity()).hideKeyPad();
                edttxtApplicantName.clearFocus();
                edttxtParentName.clearFocus();
                edttxtMobileNo.clearFocus();
                edttxtAadhaar.clearFocus();
                banner.dismiss();
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });

    }

    //Initializing EditText Views and Button from Layout File
    private void initializeViews(View view) {
        btnNextFromBasicInfo = view.findViewById(R.id.btnNextFromBasicInfo);

        edttxtApplicantName = view.findViewById(R.id.edttxtApplicantName);
        edttxtParentName = view.findViewById(R.id.edttxtParentName);
        edttxtDOB = view.findViewById(R.id.edttxtDOB);
        edttxtGender = view.findViewById(R.id.edttxtGender);
        radioGroupGender = view.findViewById(R.id.radioGenderGroup);
        edttxtCategory = view.findViewById(R.id.edttxtCategory);
        spinnerCategory = view.findViewById(R.id.spinnerCategory);
        endIconCategory = view.findViewById(R.id.endiconCategory);
        edttxtMobileNo = view.findViewById(R.id.edttxtMobileNo);
        edttxtAadhaar = view.findViewById(R.id.edttxtAadhaar);
        scrollBasicInfo = view.findViewById(R.id.scrollBasicInfo);
        banner = view.findViewById(R.id.banner);
    }

    //Spinner Configuration
    private void configureSpinner(View view, Spinner spinner) {
        // Entries come from the txtArrayCategory resource, and position 0 is treated as a
        // placeholder in the listener below.
        ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.txtArrayCategory, android.R.layout.simple_spinner_item);
        // The adapter and listener are set on the first tap of the category field.
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(categoryAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            String selectedSpinnerItem;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the placeholder at position 0, which also happens when the adapter is
                // first set, empties the category text. Validation then reports the category as
                // blank.
                if (position != 0) {
                    selectedSpinnerItem = parent.getItemAtPosition(position).toString();
                    try {
                        // Stores position + 1, so the first real entry at position 1 is saved as
                        // 2.
                        mRegistrationData.setCategory(position + 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    edttxtCategory.setText(selectedSpinnerItem);
                } else {
                    selectedSpinnerItem = null;
                    edttxtCategory.setText("");
                }
                // The spinner is made visible after every selection, including the placeholder.
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //Request for delimiter date for DOB
    private void getDateDelimiter() {
        // GET with no body. The reply is expected to carry "min_date" and "max_date" strings,
        // which buildDatePicker reads.
        JsonObjectRequest dateDelimiterRequest = new JsonObjectRequest(
                Request.Method.GET,
                Constants.baseUrlPROD + "getDateMinMax",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only the latest reply is kept; a later call to getDateDelimiter
                        // overwrites it.
                        volleyResponse = response;
                        Log.e("INFO", "DateMinMax API RESPONSE :" + volleyResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("INFO", "Response failure for Date Limit:" + error);
                // Checks the error's text for Volley's NoConnectionError class name to tell a
                // missing connection apart from any other failure.
                if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getActivity(), getString(R.string.errtxtInternet), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.errtxtServer), Toast.LENGTH_SHORT).show();
                }
            }
        });

        PortalRequestQueue.get(getContext()).add(dateDelimiterRequest);
    }

    //Build 'DatePickerFragment'
    private void buildDatePicker() throws JSONException {
        // Without a stored reply there are no bounds for the picker, so it is not shown at all.
        if (volleyResponse != null) {
            DatePickerFragment date = new DatePickerFragment();
            // set the arguments for the DatePickerFragment
            Bundle args = new Bundle();
            // getString throws JSONException if either key is missing, and onClick catches it.
            args.putString("min_date", volleyResponse.getString("min_date"));
            args.putString("max_date", volleyResponse.getString("max_date"));
            date.setArguments(args);
            // The callback is ondate, which writes the chosen date into edttxtDOB.
            date.setCallBack(ondate);
            date.show(getFragmentManager(), "Date Picker");
        } else {
            // Re-requests the range and shows a server error, so the user must tap the field again
            // once the reply arrives.
            getDateDelimiter();
            Toast.makeText(getActivity(), getString(R.string.errtxtServer), Toast.LENGTH_SHORT).show();
        }
    }

    // call REST API to check if Aadhaar is already registered
    public void isAadhaarRegistered(String aadhaarNumber) {
        // The Aadhaar number is appended directly to the base URL as the last path part.
        StringRequest raiseRequest = new StringRequest(Request.Method.GET, Constants.urlRegAadhaarPROD + aadhaarNumber,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("INFO", "Response for Registered Aadhaar check: " + response);

                        // compareTo returns 0 only when the reply is exactly "1", which is treated
                        // as already registered. Any other text, including empty, counts as not
                        // registered.
                        if (response.compareTo("1") == 0) {
                            Log.e("INFO", "Aadhaar Registered already");
                            edttxtAadhaar.requestFocus();
                            edttxtAadhaar.setError(getString(R.string.errtxtRegAadhaar));
                        } else {
                            Log.e("INFO", "Aadhaar not registered");
                            try {
                                // The Aadhaar number is saved only here, after the server confirms
                                // it is not registered, and not during validateBasicInfo.
                                mRegistrationData.setAadhaarNumber(aadhaarNumber);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ((RegistrationFormActivity) getActivity()).setProgressIndicator(0);
                            ((RegistrationFormActivity) getActivity()).setCurrentItem(1, true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("INFO", "Response failure for Registered Aadhaar check : " + error);
                // A failed request blocks moving on just as a registered number does, but shows a
                // different message.
                edttxtAadhaar.requestFocus();
                edttxtAadhaar.setError(getString(R.string.errtxtRegAadhaarERR));
            }
        });
        PortalRequestQueue.get(getContext()).add(raiseRequest);
    }

    //Checking Aadhaar Validity
    public boolean isAadhaarValid(String aadhaarNumber) {
        boolean validate = false;
        // matches() must cover the whole input, so the string must be exactly 12 digits. For
        // example, "12345678901" (11 digits) or "12345678901a" both fail.
        Pattern p = Pattern.compile("\\d{12}");
        Matcher m = p.matcher(aadhaarNumber);
        // if m.matches() returns true then its a numeric value from 0 - 9
        if (m.matches()) {
            //Validate Aadhaar Number using Verhoeff Algorithm
            validate = VerhoeffAlgorithm.validateVerhoeff(aadhaarNumber);
        }
        return validate;
    }

    //Perform data validation here
    private boolean validateBasicInfo(View view) throws JSONException {
        // Counts failing fields. Every field is checked even after a failure, so each one shows
        // its own error, and focus ends on the last failing field because each failure calls
        // requestFocus.
        int flag = 0;//Flag for form validation, 0: no error
        String fetchedApplicantName = edttxtApplicantName.getText().toString();
        if (fetchedApplicantName.length() == 0) {
            edttxtApplicantName.requestFocus();
            edttxtApplicantName.setError(getString(R.string.errtxtBlank));
            flag++;
        } else if (fetchedApplicantName.matches("[a-zA-Z ]+|[\\u0900-\\u097F ]+")) {
            mRegistrationData.setName(fetchedApplicantName);
        } else {
            edttxtApplicantName.requestFocus();
            edttxtApplicantName.setError(getString(R.string.errtxtInvalid));
            flag++;
        }

        String fetchedParentName = edttxtParentName.getText().toString();
        if (fetchedParentName.length() == 0) {
            edttxtParentName.requestFocus();
            edttxtParentName.setError(getString(R.string.errtxtBlank));
            flag++;
        } else if (fetchedParentName.matches("[a-zA-Z ]+|[\\u0900-\\u097F ]+")) {
            mRegistrationData.setParentName(fetchedParentName);
        } else {
            edttxtParentName.requestFocus();
            edttxtParentName.setError(getString(R.string.errtxtInvalid));
            flag++;
        }

        String dob = edttxtDOB.getText().toString();
        if (dob.length() == 0) {
            edttxtDOB.requestFocus();
            edttxtDOB.setError(getString(R.string.errtxtBlank));
            flag++;
        } else {
            // The DOB is saved as shown in the field, in the unpadded form written by ondate.
            mRegistrationData.setDob(dob);
        }

        int fetchedGenderDetail = radioGroupGender.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when no button in the group is checked.
        if (fetchedGenderDetail == -1) {
            //If the gender option equals to default value i.e. -1.
            edttxtGender.requestFocus();
            edttxtGender.setError(getString(R.string.errtxtBlank));
            flag++;
        }

        // Only checks that text is present. The category value itself was already saved by the
        // spinner listener.
        String fetchedCategory = edttxtCategory.getText().toString();
        if (fetchedCategory.length() == 0) {
            edttxtCategory.requestFocus();
            endIconCategory.setVisibility(View.INVISIBLE);
            edttxtCategory.setError(getString(R.string.errtxtBlank));
            flag++;
        }

        String fetchedMobileNumber = edttxtMobileNo.getText().toString();
        if (fetchedMobileNumber.length() == 0) {
            edttxtMobileNo.requestFocus();
            edttxtMobileNo.setError(getString(R.string.errtxtBlank));
            flag++;
        } else if (fetchedMobileNumber.length() < 10 || !fetchedMobileNumber.matches("^[6-9]{1}[0-9]+")) {
            edttxtMobileNo.requestFocus();
            edttxtMobileNo.setError(getString(R.string.errtxtInvalid));
            flag++;
        } else {
            mRegistrationData.setMobileNumber(fetchedMobileNumber);
        }

        String fetchedAadhaarNumber = edttxtAadhaar.getText().toString();
        //Aadhaar Number Validation
        if (fetchedAadhaarNumber.length() == 0) {
            edttxtAadhaar.requestFocus();
            edttxtAadhaar.setError(getString(R.string.errtxtBlank));
            flag++;
        } else if (fetchedAadhaarNumber.length() < 12) {
            edttxtAadhaar.requestFocus();
            edttxtAadhaar.setError(getString(R.string.errtxtInvalid));
            flag++;
        } else if (!isAadhaarValid(fetchedAadhaarNumber)) {
            edttxtAadhaar.requestFocus();
            edttxtAadhaar.setError(getString(R.string.errtxtAadhaar));
            flag++;
        }

        if (flag == 0) {
            return true;
        } else {
            // One banner covers all failures. The field errors point out which fields to fix.
            banner.show();
            return false;
        }

    }
}
