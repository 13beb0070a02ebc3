/*
 * Lets a worker's skill level be edited and sent to the server. The skill field is filled only by
 * picking from a spinner, and the update button checks the worker number and skill before posting
 * them as JSON. onClick drives both paths. validateUpdateSkillForm writes valid values into the
 * shared EditSkillData singleton, which postJSONObjectToServer then serializes, so validation must
 * run first. The Volley callbacks close the progress dialog and show an AcknowledgementDialog
 * whose status depends on the reply, and Back and the toolbar's navigation icon both open a
 * confirmation dialog instead of leaving at once.
 */
package in.gov.meldato.shramadhan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sergivonavi.materialbanner.Banner;
import com.shramadhan.pravasijharkhand.R;

import in.gov.meldato.shramadhan.utilities.Constants;
import in.gov.meldato.shramadhan.utilities.EditSkillData;
import in.gov.meldato.shramadhan.utilities.PortalRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSkillActivity extends AppCompatActivity implements View.OnClickListener {

  BackCheckDialog alert;
  /**
   * Shared singleton that validation fills and the request body is built from; values from an
   * earlier submit remain until a valid field overwrites them.
   */
  private final EditSkillData mEditSkillData = EditSkillData.getInstance();
  ProgressDialog progressDialog;
  AcknowledgementDialog dialogResponse;
  Banner banner;
  Toolbar esToolbar;
  Button btnUpdateSkill;
  EditText edttxtMWID,edttxtSkill;
  ImageView endIconSkill;
  Spinner spinnerSkill;

  /**
   * Holds the last reply from the server, replaced on each successful response.
   */
  JSONObject volleyResponse;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_skill);

    initializeViews();

    setSupportActionBar(esToolbar);

    // The navigation icon reuses onBackPressed so both ways out show the same confirmation.
    esToolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onBackPressed();

      }
    });

    btnUpdateSkill.setOnClickListener(this);
    // Tapping the skill field opens the spinner rather than letting the user type a value.
    edttxtSkill.setOnClickListener(this);

  }

  private void initializeViews()
  {
    esToolbar = findViewById(R.id.appBarES);
    btnUpdateSkill = findViewById(R.id.btnUpdateSkill);
    edttxtMWID = findViewById(R.id.edttxtMWID);
    edttxtSkill = findViewById(R.id.edttxtESkill);
    spinnerSkill = findViewById(R.id.spinnerESkill);
    endIconSkill = findViewById(R.id.endiconESkill);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnUpdateSkill:
        Log.e("INFO", "btn update");
        // Check Validation before
        try {
          // Posting happens only when validation returns true; a thrown exception is logged and
          // nothing is sent.
          if (validateUpdateSkillForm(v)) {
            //Pushing Worker Skill Data to the server
            postJSONObjectToServer(v);
          }
        } catch (JSONException | PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
        break;

      case R.id.edttxtESkill:
        Log.e("INFO", "edttxt click Spinner");
        // The keypad is hidden and any earlier blank-field error is cleared before the dropdown
        // opens; the end icon hidden by a failed validation is shown again.
        hideKeyPad();
        edttxtSkill.setError(null);
        endIconSkill.setVisibility(View.VISIBLE);
        // The adapter and listener are set on the first tap only: a new adapter would select the
        // placeholder and clear the earlier choice.
        if (spinnerSkill.getAdapter() == null) configureSpinner(v,spinnerSkill);
        spinnerSkill.performClick();
        break;
    }
  }

  @Override
  public void onBackPressed()
  {
    // Back does not finish the activity here; it only shows a dialog that the back key cannot
    // cancel.
    alert = new BackCheckDialog(this, getString(R.string.txtExitES));
    alert.setCancelable(false);
    alert.show();
  }

  private void configureSpinner(View v, Spinner spinnerSkill)
  {

    Log.e("INFO","ConfigureSpinner");
    // Entries come from the skill-level string array, and entry 0 acts as a placeholder.
    ArrayAdapter<CharSequence> adapterSpinner = ArrayAdapter.createFromResource(EditSkillActivity.this,
            R.array.txtArraySkillLevel, android.R.layout.simple_spinner_item);

    adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerSkill.setAdapter(adapterSpinner);
    spinnerSkill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      String selectedSpinnerItem;

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // Choosing entry 0 empties the skill field, so validation then reports it blank; any other
        // entry copies its label, e.g. picking position 2 writes that item's text into the field.
        if(position!=0)
        {
          selectedSpinnerItem = parent.getItemAtPosition(position).toString();
          edttxtSkill.setText(selectedSpinnerItem);
        }
        else
        {
          selectedSpinnerItem=null;
          edttxtSkill.setText("");
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

  }


    /**
     * Returns true only when both fields pass. Valid values are written to the shared
     * EditSkillData; an invalid field leaves whatever value it held before.
     */
    private boolean validateUpdateSkillForm(View v) throws JSONException, PackageManager.NameNotFoundException {

      boolean formValid=false;
      int errorCount = 0;

      //Validation for MW Number
      String mwID = edttxtMWID.getText().toString();
      // Both fields are checked even when the first fails, so every error shows at once; when both
      // fail, focus ends on the skill field because it asks for focus last.
      if (mwID.length() == 0) {
        errorCount++;
        edttxtMWID.requestFocus();
        edttxtMWID.setError(getString(R.string.errtxtBlank));
      }
      else if(mwID.length()<7 || !mwID.matches("[0-9]+")) {
        errorCount++;
        edttxtMWID.requestFocus();
        edttxtMWID.setError(getString(R.string.errtxtInvalid));
      } else {
        // The stored ID is Constants.prefixWorkerID followed by the digits as typed.
        mEditSkillData.setWorkerID(Constants.prefixWorkerID + mwID);
      }
      //End of Validation for MW Number

      String editSkillValue = edttxtSkill.getText().toString();
      if (editSkillValue.length() == 0) {
        errorCount++;
        edttxtSkill.requestFocus();
        // The end icon stays hidden while the blank error is shown and comes back on the next tap
        // of the field.
        endIconSkill.setVisibility(View.INVISIBLE);
        edttxtSkill.setError(getString(R.string.errtxtBlank));
      }
      else {
        mEditSkillData.setSkill(editSkillValue);
      }

      if(errorCount!=0)
      {
        formValid = false;
      }
      else
      {
        formValid = true;
      }

      return formValid;

    }

  private void postJSONObjectToServer(View v) throws JSONException {

    Log.e("INFO", "Posting Update Data");
    // toJSONObject is called again for the request body; both calls read the same singleton state,
    // so the logged JSON matches what is sent.
    Log.e("INFO", "JSON OBJECT:" + mEditSkillData.toJSONObject().toString(2));

    //Posting to server
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
            Constants.urlEditSkillPROD,
            mEditSkillData.toJSONObject(),
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {

                volleyResponse = response;
                Log.e("INFO", "Response for Edit Skill:" +volleyResponse);
                progressDialog.dismiss();
                try {
                  // Only an exact, case-sensitive match of the reply text, final period included,
                  // counts as success; any other text is reported as a failure.
                  if (volleyResponse.getString("responceString").compareTo("Updated Successfully.") == 0)
                  {
                    dialogResponse = new AcknowledgementDialog(EditSkillActivity.this,
                            getString(R.string.txtSubmitESSuccess), Constants.requestStatus.SUCCESS);
                  }
                  else
                  {
                    dialogResponse = new AcknowledgementDialog(EditSkillActivity.this,
                            getString(R.string.txtSubmitESError), Constants.requestStatus.FAILURE);
                  }
                } catch (JSONException e) {
                  // A reply without "responceString" is no confirmation either.
                  e.printStackTrace();
                  dialogResponse = new AcknowledgementDialog(EditSkillActivity.this,
                          getString(R.string.txtSubmitESError), Constants.requestStatus.FAILURE);
                }
                // Neither outcome dialog can be dismissed with the back key, so the user must act
                // on it.
                dialogResponse.setCancelable(false);
                dialogResponse.show();
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {

                Log.e("INFO", "Response failure for Edit Skill:" +error);
                progressDialog.dismiss();
                // Throwable.toString starts with the class name, so a NoConnectionError matches
                // here; any other failure, such as a timeout or an HTTP error, is reported as a
                // server error.
                if (error.toString().contains("com.android.volley.NoConnectionError"))
                {
                  dialogResponse = new AcknowledgementDialog(EditSkillActivity.this, getString(R.string.errtxtInternet),
                          Constants.requestStatus.NO_INTERNET);
                }
                else
                {
                  dialogResponse = new AcknowledgementDialog(EditSkillActivity.this, getString(R.string.errtxtServer),
                          Constants.requestStatus.ERROR);
                }
                dialogResponse.setCancelable(false);
                dialogResponse.show();

              }
            }
    );
    // The request is queued first and the progress dialog shown after; being non-cancelable, it
    // stays until one of the callbacks dismisses it.
    PortalRequestQueue.get(EditSkillActivity.this).add(jsonObjectRequest); //Volley Request
    progressDialog = new ProgressDialog(EditSkillActivity.this);
    progressDialog.setMessage(getString(R.string.txtSubmitESDialog));
    progressDialog.setCancelable(false);
    progressDialog.show();
  }


  /**
   * Helper method for hiding key pad after spinner clicked
   */
  public void hideKeyPad()
  {
    // When no view holds focus there is no keypad to hide.
    View view = this.getCurrentFocus();
    if (view != null)
    {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

}
