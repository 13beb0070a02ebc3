/*
 * Collects the applicant's home address on one step of the registration form and writes the
 * accepted values into the RegistrationData singleton. Tapping the district field fetches that
 * state's districts from the server with Volley, fills a spinner and opens it. Picking a district
 * sets districtID, which the block field needs before it can fetch that district's blocks. Both
 * fetches share volleyResponse, keyIDList and valueNameList, so each fetch replaces the previous
 * lists. The next button runs validateHomeAddress, and only when no field fails does it tell
 * RegistrationFormActivity to mark progress and move to page 2.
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class HomeAddressFragment extends Fragment implements View.OnClickListener {

    private static final String URL_BASE = Constants.baseUrlPROD;
    /**
     * Fixed state ID. It is the path parameter of the district request and the home state saved
     * during validation.
     */
    private static final int STATE_CODE = 20;

    FloatingActionButton btnNextFromHomeAddress;
    EditText edttxtApplicantAddress, edttxtPostOffice, edttxtPoliceStation;
    EditText edttxtState, edttxtDistrict, edttxtBlock, edttxtPinCode;
    Spinner spinnerDistrict, spinnerBlock;
    ImageView endIconDistrict, endIconBlock;
    /**
     * Holds the latest server reply from whichever request, district or block, answered last;
     * configureSpinner reads it right after it is set.
     */
    JSONArray volleyResponse;
    /**
     * Parallel lists rebuilt on each fetch. Index k of keyIDList holds the ID for the name at
     * index k of valueNameList, and index 0 holds the placeholder pair (0, select text).
     */
    ArrayList<Integer> keyIDList;
    ArrayList<String> valueNameList;
    /**
     * Both stay null until a real entry is picked, and a new district tap resets both to null.
     */
    Integer blockID, districtID;
    ProgressDialog pdBlock, pdDistrict;
    ScrollView scrollHomeAddress;
    Banner banner;
    /**
     * Single shared instance that accumulates the form values; its setters can throw
     * JSONException, which callers here catch.
     */
    private final RegistrationData mRegistrationData = RegistrationData.getInstance();

    public HomeAddressFragment() { }
    /**
     * Attaches an empty argument bundle; this class reads no arguments back from it.
     */
    public static HomeAddressFragment newInstance() {
        HomeAddressFragment fragment = new HomeAddressFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_address, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before the listeners below are attached, or the field references
        // would still be null.
        initializeViews(view);

        edttxtDistrict.setOnClickListener(this);
        edttxtBlock.setOnClickListener(this);
        btnNextFromHomeAddress.setOnClickListener(this);

        // Any touch on the scroll area hides the keyboard, removes focus from the free-text fields
        // and dismisses the error banner. Returning false lets the scroll view still handle the
        // touch, so scrolling keeps working. The cast assumes the host activity is
        // RegistrationFormActivity.
        scrollHomeAddress.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ((RegistrationFormActivity)getActivity()).hideKeyPad();
                edttxtApplicantAddress.clearFocus();
                edttxtPostOffice.clearFocus();
                edttxtPoliceStation.clearFocus();
                edttxtPinCode.clearFocus();
                banner.dismiss();
                return false;
            }
        });
    }

    public void initializeViews(View v) {
        btnNextFromHomeAddress = v.findViewById(R.id.btnNextFromHomeAddress);
        edttxtApplicantAddress = v.findViewById(R.id.edttxtApplicantAddress);
        edttxtPostOffice = v.findViewById(R.id.edttxtPostOffice);
        edttxtPoliceStation = v.findViewById(R.id.edttxtPoliceStation);
        edttxtState = v.findViewById(R.id.edttxtState);
        edttxtDistrict = v.findViewById(R.id.edttxtDistrict);
        spinnerDistrict = v.findViewById(R.id.spinnerDistrict);
        edttxtBlock = v.findViewById(R.id.edttxtBlock);
        spinnerBlock = v.findViewById(R.id.spinnerBlock);
        endIconDistrict = v.findViewById(R.id.endiconDistrict);
        endIconBlock = v.findViewById(R.id.endiconBlock);
        edttxtPinCode = v.findViewById(R.id.edttxtPinCode);
        scrollHomeAddress = v.findViewById(R.id.scrollHomeAddress);
        banner = v.findViewById(R.id.banner);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edttxtDistrict:
                // A new district choice invalidates both earlier picks: the IDs go back to null
                // and the block text is cleared, so validation fails until a district and then a
                // block are chosen again.
                districtID = null;
                blockID = null;
                edttxtDistrict.setError(null);
                endIconDistrict.setVisibility(View.VISIBLE);
                edttxtBlock.getText().clear();
                // Sends GET base + "getDistrict/" + 20. The reply is a JSON array whose objects
                // carry the field names listed in txtArrayDistrict.
                JsonArrayRequest volleyDistrict = new JsonArrayRequest(Request.Method.GET,
                        URL_BASE + "getDistrict/" + STATE_CODE,
                        null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The dialog is created after the request is queued. Volley delivers
                        // callbacks on the main thread after this click handler returns, so
                        // pdDistrict is already set by then.
                        pdDistrict.dismiss();
                        volleyResponse = response;
                        try {
                            configureSpinner(v, spinnerDistrict, edttxtDistrict, R.array.txtArrayDistrict, true);
                            // Opens the newly filled dropdown, so one tap on the field both loads
                            // and shows the choices.
                            spinnerDistrict.performClick();
                        } catch (JSONException e) { e.printStackTrace(); }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pdDistrict.dismiss();
                        edttxtDistrict.getText().clear();
                        Log.e("INFO", "Response failure for DISTRICT:" + error);
                        // A connection failure is recognised from the error's text. Anything else,
                        // such as an HTTP error or a timeout, gets the server message.
                        if (error.toString().contains("com.android.volley.NoConnectionError"))
                            Toast.makeText(getActivity(), getString(R.string.errtxtInternet),
                                    Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getActivity(), getString(R.string.errtxtServer),
                                    Toast.LENGTH_SHORT).show();
                    }
                });
                // Every tap reuses the one shared request queue.
                PortalRequestQueue.get(getContext()).add(volleyDistrict);
                pdDistrict = new ProgressDialog(getActivity());
                pdDistrict.setMessage(getString(R.string.txtGetDistrict));
                // Non-cancelable, so the user stays on the dialog until one of the two callbacks
                // dismisses it.
                pdDistrict.setCancelable(false);
                pdDistrict.show();
                break;

            case R.id.edttxtBlock:
                edttxtBlock.setError(null);
                endIconBlock.setVisibility(View.VISIBLE);
                // Cleared before the block request so the district reply is not kept as block
                // data.
                volleyResponse = null;
                // Blocks depend on a chosen district. Without one, only a hint toast appears and
                // no request is sent.
                if(districtID != null && districtID != 0) {
                    JsonArrayRequest volleyBlock = new JsonArrayRequest(Request.Method.GET,
                            URL_BASE + "getBlockDetails/" + districtID,
                            null, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            pdBlock.dismiss();
                            volleyResponse = response;
                            try {
                                configureSpinner(v, spinnerBlock, edttxtBlock, R.array.txtArrayBlock, true);
                                spinnerBlock.performClick();
                            } catch (JSONException e) { e.printStackTrace(); }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pdBlock.dismiss();
                            edttxtBlock.getText().clear();
                            Log.e("INFO", "Response failure for BLOCK:" + error);
                            if (error.toString().contains("com.android.volley.NoConnectionError"))
                                Toast.makeText(getActivity(), getString(R.string.errtxtInternet),
                                        Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getActivity(), getString(R.string.errtxtServer),
                                        Toast.LENGTH_SHORT).show();
                        }
                    });
                    PortalRequestQueue.get(getContext()).add(volleyBlock);
                    pdBlock = new ProgressDialog(getActivity());
                    pdBlock.setMessage(getString(R.string.txtGetBlock));
                    pdBlock.setCancelable(false);
                    pdBlock.show();
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.txtBlockDependency),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnNextFromHomeAddress:
                try {
                    // Validation also saves each valid field, so some values reach
                    // RegistrationData even when the step as a whole fails.
                    if (validateHomeAddress(v)) {
                        ((RegistrationFormActivity)getActivity()).setProgressIndicator(1);
                        ((RegistrationFormActivity)getActivity()).setCurrentItem(2, true);
                    }
                } catch (JSONException e) { e.printStackTrace(); }
                break;
        }
    }

    /**
     * Fills the spinner from volleyResponse when isServerResponse is true, or from
     * textArrayResource otherwise. In the first case the array resource supplies the JSON field
     * names: [0] is the ID key, [1] the name key. The resource id also decides whether a pick sets
     * districtID or blockID.
     */
    private void configureSpinner(View v, Spinner spinner, EditText edttxt,
                                             int textArrayResource, boolean isServerResponse)
            throws JSONException {
        ArrayAdapter arrayAdapter;

        ((RegistrationFormActivity)getActivity()).hideKeyPad();

        if(isServerResponse) {
            // When the reply is null the lists from the previous fetch stay in place and feed the
            // adapter.
            if(volleyResponse != null) {
                String[] spinnerString = getResources().getStringArray(textArrayResource);
                keyIDList = new ArrayList<>();
                valueNameList = new ArrayList<>();
                for(int i=0; i<volleyResponse.length(); i++) {
                    JSONObject jsonObject = volleyResponse.getJSONObject(i);
                    // IDs arrive as JSON strings and are parsed to Integer; names are trimmed of
                    // surrounding spaces.
                    keyIDList.add(i, Integer.valueOf(jsonObject.getString(spinnerString[0])));
                    valueNameList.add(i, jsonObject.getString(spinnerString[1]).trim());
                }
                // The placeholder is inserted at index 0 after the loop, which shifts every server
                // entry up by one in both lists so IDs and names stay aligned. For example, a
                // reply of districts A and B gives names [Select, A, B] and IDs [0, idA, idB].
                keyIDList.add(0,0);
                valueNameList.add(0,getString(R.string.txtSelect));
            }
            else
                Log.e("INFO","HTTP Response NULL");
            arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                    valueNameList);
        }
        else {
            arrayAdapter = ArrayAdapter.createFromResource(getActivity(), textArrayResource,
                    android.R.layout.simple_spinner_item);
        }
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            String selectedSpinnerItem;
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder. It clears the field text but leaves the stored ID
                // unchanged, so validation then fails on the empty text.
                if (i == 0)
                {
                    selectedSpinnerItem = null;
                    edttxt.setText("");
                }
                else {
                    selectedSpinnerItem = adapterView.getItemAtPosition(i).toString();
                    edttxt.setText(selectedSpinnerItem);
                    // Switching on the resource id tells which of the two spinners fired, since
                    // both use this same listener code.
                    switch(textArrayResource)
                    {
                        case R.array.txtArrayDistrict:
                            // The ID is found by looking the name up again, not by position i.
                            // With duplicate names, indexOf returns the first match, so that
                            // entry's ID is used.
                            districtID = keyIDList.get(valueNameList.indexOf(selectedSpinnerItem));
                            try {
                                mRegistrationData.setHomeDistrict(districtID);
                            } catch (JSONException e) { e.printStackTrace(); }
                            break;
                        case R.array.txtArrayBlock:
                            blockID = keyIDList.get(valueNameList.indexOf(selectedSpinnerItem));
                            try {
                                mRegistrationData.setHomeBlock(blockID);
                            } catch (JSONException e) { e.printStackTrace(); }
                            break;
                    }
                }
                spinner.setVisibility(View.VISIBLE);
            }
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    /**
     * Checks every field and counts failures instead of stopping at the first, so each bad field
     * gets its error mark at once. requestFocus moves through the failing fields in turn and
     * leaves focus on the last one. Valid values are saved as they are checked. Returns true only
     * when the count is zero; otherwise it shows the banner and returns false.
     */
    private boolean validateHomeAddress(View v) throws JSONException {
        String applicantAddress = edttxtApplicantAddress.getText().toString();
        int requestError = 0;

        if (applicantAddress.length() == 0) {
            edttxtApplicantAddress.requestFocus();
            edttxtApplicantAddress.setError(getString(R.string.errtxtBlank));
            requestError++;
        }
        else {
            mRegistrationData.setApplicantAddress(applicantAddress);
        }

        String postOffice = edttxtPostOffice.getText().toString();
        if (postOffice.length() == 0) {
            edttxtPostOffice.requestFocus();
            edttxtPostOffice.setError(getString(R.string.errtxtBlank));
            requestError++;
        }
        else {
            mRegistrationData.setHomePostOffice(postOffice);
        }

        String policeStation = edttxtPoliceStation.getText().toString();
        // An empty police station is accepted and simply not saved.
        if (policeStation.length() == 0) {
            //will be considered as not mandatory
        }
        else {
            mRegistrationData.setHomePoliceStation(policeStation);
        }

        // The state is fixed, so it is saved on every call whatever the other fields hold.
        mRegistrationData.setHomeState(STATE_CODE);

        // The ID is checked only when the text is non-empty; null means no pick since this view
        // was made (its text may be restored), 0 means the placeholder was chosen.
        if (edttxtDistrict.getText().toString().length() == 0
                || districtID == null || districtID == 0) {
            edttxtDistrict.requestFocus();
            // The dropdown icon is hidden while the error shows; the next tap on the field makes
            // it visible again.
            endIconDistrict.setVisibility(View.INVISIBLE);
            edttxtDistrict.setError(getString(R.string.errtxtBlank));
            requestError++;
        }

        if (edttxtBlock.getText().toString().length() == 0
                || blockID == null || blockID == 0) {
            edttxtBlock.requestFocus();
            endIconBlock.setVisibility(View.INVISIBLE);
            edttxtBlock.setError(getString(R.string.errtxtBlank));
            requestError++;
        }

        String pinCode = edttxtPinCode.getText().toString();
        if (pinCode.length() == 0) {
            //will be considered as not mandatory
        }
        else if (pinCode.length() < 6 || !pinCode.matches("^[1-9]{1}[0-9]+")) {
            edttxtPinCode.requestFocus();
            edttxtPinCode.setError(getString(R.string.errtxtInvalid));
            requestError++;
        }
        else {
            mRegistrationData.setHomePinCode(Integer.parseInt(pinCode));
        }

        // The banner is shown only on failure; a touch on the scroll area dismisses it.
        if (requestError == 0) return true;
        else {
            banner.show();
            return false; }
    }
}
