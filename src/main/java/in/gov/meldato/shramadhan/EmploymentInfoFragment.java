/*
 * Collects the employment section of a multi-page registration form and writes it into the shared
 * RegistrationData record. Each choice field is an EditText that, when tapped, fills a matching
 * Spinner and opens it, and the chosen label is copied back into the EditText while its value is
 * stored. State, qualification and skill lists come from string-array resources. District and
 * block lists are fetched over Volley for the state or district picked before, so picks must go
 * state, then district, then block. Those two lookups share volleyResponse and the
 * keyIDList/valueNameList pair, which configureSpinner rebuilds from each response, and the Next
 * button validates the free-text fields before moving the host activity on.
 */
package in.gov.meldato.shramadhan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sergivonavi.materialbanner.Banner;
import com.shramadhan.pravasijharkhand.R;

import in.gov.meldato.shramadhan.utilities.Constants;
import in.gov.meldato.shramadhan.utilities.PortalRequestQueue;
import in.gov.meldato.shramadhan.utilities.RegistrationData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmploymentInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * The registration record from getInstance; every selection and validated field in this
     * fragment is written into it.
     */
    private final RegistrationData mRegistrationData = RegistrationData.getInstance();

    FloatingActionButton btnNextFromEmpInfo;
    EditText edttxtEstablishmentName, edttxtInstallationAddress, edttxtContactNo, edttxtPostOffice, edttxtPoliceStation, edttxtState, edttxtDistrict, edttxtBlock, edttxtQual, edttxtSkill;
    Spinner spinnerState, spinnerDistrict, spinnerBlock, spinnerQual, spinnerSkill;
    /**
     * Parallel lists built from the latest district or block response: index i of keyIDList holds
     * the server ID for the name at index i of valueNameList, and index 0 is the placeholder with
     * ID 0.
     */
    ArrayList<Integer> keyIDList;
    ArrayList<String> valueNameList;
    /**
     * The last JSON array received from a district or block lookup, read by configureSpinner when
     * it builds the list.
     */
    JSONArray volleyResponse;
    /**
     * Key of the chosen state as returned by Constants.stateMap; null until a state is picked, and
     * the district lookup refuses to run while it is null or "0".
     */
    String stateID;
    /**
     * IDs of the chosen district and block; null means nothing is chosen for the current parent,
     * and the block lookup needs a non-null, non-zero districtID.
     */
    Integer districtID, blockID;
    /**
     * Blocking dialogs shown while a lookup is in flight; each is created per request and
     * dismissed by that request's success or error listener.
     */
    ProgressDialog pdDistrict, pdBlock;
    Banner banner;
    ScrollView scrollEmpInfo;

    /**
     * Attaches an empty arguments Bundle; the fragment reads no arguments.
     */
    public static EmploymentInfoFragment newInstance() {
        EmploymentInfoFragment fragment = new EmploymentInfoFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_employment_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the listeners below are set, or each set call would act on a
        // null field.
        initializeViews(view);
        edttxtState.setOnClickListener(this);
        edttxtDistrict.setOnClickListener(this);
        edttxtBlock.setOnClickListener(this);
        edttxtQual.setOnClickListener(this);
        edttxtSkill.setOnClickListener(this);
        btnNextFromEmpInfo.setOnClickListener(this);
        // Any touch on the scroll area hides the keypad, drops focus from the five free-text
        // fields and dismisses the validation banner.
        scrollEmpInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((RegistrationFormActivity) getActivity()).hideKeyPad();
                edttxtEstablishmentName.clearFocus();
                edttxtInstallationAddress.clearFocus();
                edttxtContactNo.clearFocus();
                edttxtPostOffice.clearFocus();
                edttxtPoliceStation.clearFocus();
                banner.dismiss();
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls on
                // the same touch.
                return false;
            }
        });
    }

    public void initializeViews(View view) {
        btnNextFromEmpInfo = view.findViewById(R.id.btnNextFromEmpInfo);
        edttxtEstablishmentName = view.findViewById(R.id.edttxtEstablishmentName);
        edttxtInstallationAddress = view.findViewById(R.id.edttxtInstallationAddress);
        edttxtContactNo = view.findViewById(R.id.edttxtContactNo);
        edttxtPostOffice = view.findViewById(R.id.edttxtPostOffice);
        edttxtPoliceStation = view.findViewById(R.id.edttxtPoliceStation);
        edttxtState = view.findViewById(R.id.edttxtState);
        spinnerState = view.findViewById(R.id.spinnerState);
        edttxtDistrict = view.findViewById(R.id.edttxtDistrict);
        spinnerDistrict = view.findViewById(R.id.spinnerDistrict);
        edttxtBlock = view.findViewById(R.id.edttxtBlock);
        spinnerBlock = view.findViewById(R.id.spinnerBlock);
        edttxtQual = view.findViewById(R.id.edttxtQual);
        spinnerQual = view.findViewById(R.id.spinnerQual);
        edttxtSkill = view.findViewById(R.id.edttxtSkill);
        spinnerSkill = view.findViewById(R.id.spinnerSkill);
        scrollEmpInfo = view.findViewById(R.id.scrollEmpInfo);
        banner = view.findViewById(R.id.banner);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ID of the tapped view; the choice EditTexts act as buttons that open
        // their spinners rather than taking typed input.
        switch (v.getId()) {
            case R.id.btnNextFromEmpInfo:
                try {
                    // Only when validation passes does the host activity, which must be a
                    // RegistrationFormActivity for these casts, update its progress indicator and
                    // move its pager to page index 3.
                    if (validateEmpInfo(v)) {
                        ((RegistrationFormActivity) getActivity()).setProgressIndicator(2);
                        ((RegistrationFormActivity) getActivity()).setCurrentItem(3, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.edttxtState:
                // Picking a state again invalidates the district and block chosen under the old
                // one, so their IDs and displayed text are wiped before the new pick.
                stateID = null;
                districtID = null;
                blockID = null;//Clear the previous selected values for subsequent spinner population
                edttxtDistrict.getText().clear();
                edttxtBlock.getText().clear();
                try {
                    // The state adapter is rebuilt on every tap, unlike qualification and skill,
                    // so the state spinner always starts from its placeholder.
                    configureSpinner(v, spinnerState, edttxtState, R.array.txtArrayState, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Opens the spinner's drop-down as if it had been tapped, so the EditText works as
                // its trigger.
                spinnerState.performClick();
                break;
            case R.id.edttxtDistrict:
                districtID = null;
                blockID = null;//Clear the previous selected values for subsequent spinner population
                edttxtBlock.getText().clear();
                // A district list needs a real state key; with none chosen the user only sees a
                // toast asking for the state first.
                if (stateID != null && stateID.compareTo("0") != 0) {
                    // The URL is the production base URL followed by getDistrict/ and the state
                    // key, so a state key of 20 would request getDistrict/20.
                    JsonArrayRequest districtRequest = new JsonArrayRequest(Request.Method.GET, Constants.baseUrlPROD + "getDistrict/" + stateID, null, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // Volley calls this on the main thread after onClick has returned, so
                            // pdDistrict is already shown by then and can be dismissed.
                            pdDistrict.dismiss();
                            volleyResponse = response;
                            try {
                                configureSpinner(v, spinnerDistrict, edttxtDistrict, R.array.txtArrayDistrict, true);
                                spinnerDistrict.performClick();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pdDistrict.dismiss();
                            edttxtDistrict.getText().clear();
                            Log.e("INFO", "Response failure for DISTRICT:" + error);
                            // The error's text is checked for the NoConnectionError class name to
                            // tell a missing connection, shown as an internet error, from any
                            // other failure, shown as a server error.
                            if (error.toString().contains("com.android.volley.NoConnectionError"))
                                Toast.makeText(getActivity(), getString(R.string.errtxtInternet), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getActivity(), getString(R.string.errtxtServer), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Every lookup goes through the one shared request queue.
                    PortalRequestQueue.get(getContext()).add(districtRequest);
                    // The dialog is created after the request is queued; this still works because
                    // the response cannot be delivered until the current click handler finishes.
                    pdDistrict = new ProgressDialog(getActivity());
                    pdDistrict.setMessage(getString(R.string.txtGetDistrict));
                    pdDistrict.setCancelable(false);
                    pdDistrict.show();
                } else
                    Toast.makeText(getActivity(), getString(R.string.txtDistrictDependency), Toast.LENGTH_SHORT).show();
                break;
            case R.id.edttxtBlock:
                // Drops the district response before the block lookup, so the block list is built
                // only from the block response.
                volleyResponse = null;
                // Requires a district chosen from the fetched list: districtID is null after a new
                // state or district tap, and 0 is the placeholder's key.
                if (districtID != null && districtID != 0) {
                    JsonArrayRequest blockRequest = new JsonArrayRequest(Request.Method.GET, Constants.baseUrlPROD + "getBlockDetails/" + districtID, null, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            pdBlock.dismiss();
                            volleyResponse = response;
                            try {
                                configureSpinner(v, spinnerBlock, edttxtBlock, R.array.txtArrayBlock, true);
                                spinnerBlock.performClick();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pdBlock.dismiss();
                            edttxtBlock.getText().clear();
                            Log.e("INFO", "Response failure for BLOCK:" + error);
                            if (error.toString().contains("com.android.volley.NoConnectionError"))
                                Toast.makeText(getActivity(), getString(R.string.errtxtInternet), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getActivity(), getString(R.string.errtxtServer), Toast.LENGTH_SHORT).show();
                        }
                    });
                    PortalRequestQueue.get(getContext()).add(blockRequest);
                    pdBlock = new ProgressDialog(getActivity());
                    pdBlock.setMessage(getString(R.string.txtGetBlock));
                    pdBlock.setCancelable(false);
                    pdBlock.show();
                } else
                    Toast.makeText(getActivity(), getString(R.string.txtBlockDependency), Toast.LENGTH_SHORT).show();
                break;
            case R.id.edttxtQual:
                try {
                    // Set once: a new adapter would select the placeholder and clear the choice.
                    if (spinnerQual.getAdapter() == null)
                        configureSpinner(v, spinnerQual, edttxtQual, R.array.txtArrayTechQualification, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                spinnerQual.performClick();
                break;
            case R.id.edttxtSkill:
                try {
                    // As with qualification, the adapter is set only once so reopening the spinner
                    // keeps the earlier skill choice.
                    if (spinnerSkill.getAdapter() == null)
                        configureSpinner(v, spinnerSkill, edttxtSkill, R.array.txtArraySkillLevel, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                spinnerSkill.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Fills targetSpinner and wires its selection back to txtSpinnerSelect and RegistrationData.
     * With apiFlag false the items come straight from the string-array stringArrayID; with apiFlag
     * true that array only names the JSON fields, and the items come from volleyResponse.
     * stringArrayID also picks which value the selection listener stores, so each spinner must be
     * configured with its own array.
     */
    private void configureSpinner(final View sender, final Spinner targetSpinner, final EditText txtSpinnerSelect, final int stringArrayID, boolean apiFlag) throws JSONException {
        ((RegistrationFormActivity) getActivity()).hideKeyPad();
        ArrayAdapter<CharSequence> adapter;
        if (apiFlag) {
            //If JSON response received
            if (volleyResponse != null) {
                // Element 0 names the JSON field holding the ID and element 1 the field holding
                // the display name; the ID field must hold a string that parses as an integer.
                String[] key_valueArray = getResources().getStringArray(stringArrayID);
                keyIDList = new ArrayList<>();
                valueNameList = new ArrayList<>();

                // Builds the lists in response order, trimming names so the later indexOf lookup
                // matches the text shown in the spinner.
                for (int responseCount = 0; responseCount < volleyResponse.length(); responseCount++) {
                    JSONObject object = volleyResponse.getJSONObject(responseCount);
                    keyIDList.add(responseCount, Integer.valueOf(object.getString(key_valueArray[0])));
                    valueNameList.add(responseCount, object.getString(key_valueArray[1]).trim());
                }

                // Inserting the placeholder at index 0 shifts every entry up by one while keeping
                // IDs and names aligned; a two-item response with IDs 7 and 9 gives keyIDList [0,
                // 7, 9].
                keyIDList.add(0, 0);
                valueNameList.add(0, getString(R.string.txtSelect));
            } else
                Log.e("INFO", "HTTP Response NULL");

            // The adapter is backed by valueNameList, which this same call rebuilt just above.
            adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, valueNameList);
        } else
            adapter = ArrayAdapter.createFromResource(getActivity(), stringArrayID, android.R.layout.simple_spinner_item);

        // Drop-down rows use the platform's dropdown layout while the closed spinner uses the
        // simple item layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(adapter);

        // Each configureSpinner call replaces the spinner's listener, and the new one captures the
        // EditText and array ID for that spinner.
        targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            String selectedSpinnerItem;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is always treated as the placeholder: it clears the EditText and
                // stores nothing, which also covers the selection a spinner makes as soon as it
                // receives an adapter.
                if (position != 0) {
                    selectedSpinnerItem = parent.getItemAtPosition(position).toString();
                    txtSpinnerSelect.setText(selectedSpinnerItem);

                    try {
                        switch (stringArrayID) {
                            case R.array.txtArrayState:
                                // The state label is turned into its key through
                                // Constants.stateMap, and the key is parsed to an int for the
                                // record; the catch below handles only JSONException.
                                stateID = Constants.stateMap.get(selectedSpinnerItem);
                                mRegistrationData.setWorkState(Integer.parseInt(stateID));
                                // District and block of the old state no longer apply: key 0 is
                                // "nothing chosen" until they are picked again.
                                mRegistrationData.setWorkDistrict(0);
                                mRegistrationData.setWorkBlock(0);
                                break;
                            case R.array.txtArrayDistrict:
                                // Finds the ID by name: choosing the second real entry gives
                                // indexOf 2, and keyIDList.get(2) is its ID; with duplicate names
                                // the first match wins.
                                districtID = keyIDList.get(valueNameList.indexOf(selectedSpinnerItem));
                                mRegistrationData.setWorkDistrict(districtID);
                                // A new district makes any stored block stale, so the block is
                                // reset to 0.
                                mRegistrationData.setWorkBlock(0);
                                break;
                            case R.array.txtArrayBlock:
                                blockID = keyIDList.get(valueNameList.indexOf(selectedSpinnerItem));
                                mRegistrationData.setWorkBlock(blockID);
                                break;
                            case R.array.txtArrayTechQualification:
                                // Qualification and skill are stored as their displayed text, not
                                // as a key.
                                mRegistrationData.setTechQualification(selectedSpinnerItem);
                                break;
                            case R.array.txtArraySkillLevel:
                                mRegistrationData.setSkillLevel(selectedSpinnerItem);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    selectedSpinnerItem = null;
                    txtSpinnerSelect.setText("");
                }
                // The spinner is left visible after every selection, including the placeholder.
                targetSpinner.setVisibility(View.VISIBLE);
                Log.e("INFO", "State ID: " + stateID + "District ID: " + districtID + ",Block ID:" + blockID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Checks the free-text fields, stores those that have text, and shows the banner if any field
     * fails; only the contact number can fail.
     */
    private boolean validateEmpInfo(View view) throws JSONException {
        String strContactNo, strEstablishmentName, strInstallationAddress, strPostOffice, strPoliceStation;
        boolean fieldInvalid = false;

        strContactNo = edttxtContactNo.getText().toString();
        if (strContactNo.length() != 0) {
            // The contact number is optional, but when given it needs at least 10 characters and
            // must consist only of digits starting with 6 to 9: "9876543210" passes, "5876543210"
            // fails on its first digit, and "98765" fails on length.
            if (strContactNo.length() < 10 || !strContactNo.matches("^[6-9]{1}[0-9]+")) {
                edttxtContactNo.requestFocus();
                edttxtContactNo.setError(getString(R.string.errtxtInvalid));
                fieldInvalid = true;
            } else
                mRegistrationData.setWorkContactNumber(strContactNo);
        } else
            mRegistrationData.setWorkContactNumber(strContactNo);

        // The remaining fields are stored only when non-empty, so clearing one leaves the value
        // the record already held.
        strEstablishmentName = edttxtEstablishmentName.getText().toString();
        if (strEstablishmentName.length() != 0)
            mRegistrationData.setWorkEstablishmentName(strEstablishmentName);

        strInstallationAddress = edttxtInstallationAddress.getText().toString();
        if (strInstallationAddress.length() != 0)
            mRegistrationData.setWorkInstallationAddress(strInstallationAddress);

        strPostOffice = edttxtPostOffice.getText().toString();
        if (strPostOffice.length() != 0)
            mRegistrationData.setWorkPostOffice(strPostOffice);

        strPoliceStation = edttxtPoliceStation.getText().toString();
        if (strPoliceStation.length() != 0)
            mRegistrationData.setWorkPoliceStation(strPoliceStation);

        // All fields are checked before returning, so the banner appears once even if several
        // fail, and focus stays on the contact field.
        if (fieldInvalid) {
            banner.show();
            return false;
        } else
            return true;
    }
}
