/*
 * Process-wide holder for a grievance form, keeping applicant details, the grievance text, the
 * district and the app type and version in one JSONObject. getInstance lazily creates the single
 * shared instance; the setters write values under the fixed keys of JSONKey, and toJSONObject
 * returns that same live object, not a copy. Values stay until they are overwritten, as nothing
 * here clears them.
 */
package in.gov.meldato.shramadhan.utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class GrievanceData {
    private JSONObject mData = null;

    private static GrievanceData instance;

    /**
     * Package-private, so classes in this package could still build separate instances outside
     * getInstance.
     */
    GrievanceData() {
        mData = new JSONObject();
    }

    /**
     * Synchronized on the class, so two threads calling at the same moment still receive the same
     * instance.
     */
    public static synchronized GrievanceData getInstance() {
        if (instance == null) {
            instance = new GrievanceData();
        }
        return instance;
    }

    /**
     * The caller gets the internal object itself; changes made through it bypass these
     * synchronized setters.
     */
    public synchronized JSONObject toJSONObject() {
        return mData;
    }

    /**
     * Each getter uses getString, which throws JSONException if its key was never set.
     */
    public synchronized String getName() throws JSONException, NullPointerException{
        return mData.getString(JSONKey.NAME.toString());
    }

    public synchronized void setName(String name) throws JSONException, NullPointerException{
        mData.put(JSONKey.NAME.toString(), name);
    }

    public synchronized String getParentName() throws JSONException, NullPointerException{
        return mData.getString(JSONKey.PARENT_NAME.toString());
    }

    public synchronized void setParentName(String parentName) throws JSONException, NullPointerException{
        mData.put(JSONKey.PARENT_NAME.toString(), parentName);
    }

    public synchronized String getGender() throws JSONException, NullPointerException{
        return mData.getString(JSONKey.GENDER.toString());
    }

    public synchronized void setGender(String gender) throws JSONException, NullPointerException{
        mData.put(JSONKey.GENDER.toString(), gender);
    }

    public synchronized String getMobileNumber() throws JSONException, NullPointerException{
        return mData.getString(JSONKey.MOBILE_NO.toString());
    }

    public synchronized void setMobileNumber(String mobileNumber) throws JSONException, NullPointerException{
        mData.put(JSONKey.MOBILE_NO.toString(), mobileNumber);
    }

    public synchronized String getAadhaarNumber() throws JSONException, NullPointerException{
        return mData.getString(JSONKey.AADHAAR_NO.toString());
    }

    public synchronized void setAadhaarNumber(String aadhaarNumber) throws JSONException, NullPointerException {
        mData.put(JSONKey.AADHAAR_NO.toString(), aadhaarNumber);
    }

    public synchronized String getApplicantAddress() throws JSONException, NullPointerException{
        return mData.getString(JSONKey.ADDRESS.toString());
    }

    public synchronized void setApplicantAddress(String address) throws JSONException, NullPointerException {
        mData.put(JSONKey.ADDRESS.toString(), address);
    }

    public synchronized String getPoliceStation() throws JSONException, NullPointerException{
        return mData.getString(JSONKey.POLICE_STATION.toString());
    }

    public synchronized void setPoliceStation(String policeStation) throws JSONException, NullPointerException {
        mData.put(JSONKey.POLICE_STATION.toString(), policeStation);
    }

    public synchronized String getDistrict() throws JSONException, NullPointerException{
        return mData.getString(JSONKey.DISTRICT.toString());
    }

    /**
     * Unlike the other setters this stores an int, so the JSON value is a number, e.g. 20 rather
     * than "20".
     */
    public synchronized void setDistrict(int district) throws JSONException, NullPointerException {
        mData.put(JSONKey.DISTRICT.toString(), district);
    }

    public synchronized String getGrievance() throws JSONException, NullPointerException{
        return mData.getString(JSONKey.GRIEVANCE.toString());
    }

    public synchronized void setGrievance(String grievance) throws JSONException, NullPointerException{
        mData.put(JSONKey.GRIEVANCE.toString(), grievance);
    }

    public synchronized String getAppType() throws JSONException, NullPointerException {
        return mData.getString(JSONKey.APP_TYPE.toString());
    }

    public synchronized void setAppType(String appType) throws JSONException, NullPointerException{
        mData.put(JSONKey.APP_TYPE.toString(), appType);
    }

    public synchronized String getAppVersion()throws JSONException, NullPointerException{
        return mData.getString(JSONKey.APP_VERSION.toString());
    }

    public synchronized void setAppVersion(String appVersion) throws JSONException, NullPointerException {
        mData.put(JSONKey.APP_VERSION.toString(), appVersion);
    }

    /**
     * The string on each constant is the JSON field name; toString returns it, which is how every
     * accessor turns a constant into its key, so changing a string renames that field in
     * toJSONObject's output.
     */
    private enum JSONKey {
        NAME("applicant_name"),
        PARENT_NAME("applicant_father_name"),
        GENDER("gender"),
        MOBILE_NO("applicant_mobile_no"),
        AADHAAR_NO("aadhaar_no"),
        ADDRESS("applicant_address"),
        POLICE_STATION("applicant_ps"),
        DISTRICT("applicant_district"),
        GRIEVANCE("grievance"),
        APP_TYPE("appType"),
        APP_VERSION("appVersion");

        private final String stringValue;
        JSONKey(final String value) {
            this.stringValue = value;
        }


        @Override
        public String toString() {
            return this.stringValue;
        }
    }
}
