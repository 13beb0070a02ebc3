/*
 * Keeps one registration record for the whole process as a single org.json JSONObject, which
 * callers reach through the lazily created shared instance from getInstance. Each setter writes
 * one field under a fixed key taken from the private JSONKey enum, and each getter reads it back
 * by that same key. A field can therefore be read only after its setter has run with a non-null
 * value. Text fields are stored as strings, while category and the state, district, block and pin
 * code ids are stored as numbers. toJSONObject hands out the live object that the setters fill, so
 * callers see every later change.
 */
package in.gov.meldato.shramadhan.utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method is synchronized on the one shared instance, so a getter or setter never sees
 * another's write half done. A sequence of several calls is still not atomic as a whole.
 */
public class RegistrationData {
    /**
     * Set on the first getInstance call and never cleared, so the record lives as long as the
     * class stays loaded.
     */
    private static RegistrationData instance;
    /**
     * Created empty in the constructor and never replaced, so every accessor and toJSONObject work
     * on the same object.
     */
    private JSONObject mData = null;

    /**
     * Package-private rather than private, so code in this package can build a separate record
     * that getInstance does not return.
     */
    RegistrationData() {
        mData = new JSONObject();
    }

    /**
     * Static synchronized, so the lock is the class object rather than the instance. This keeps
     * two first callers from each building a record and one of them losing its writes.
     */
    public synchronized static RegistrationData getInstance() {

        // Only the first call creates the record; later calls return the same one with whatever
        // fields earlier setters left in it.
        if (instance == null)
            instance = new RegistrationData();

        return instance;

    }

    /**
     * Returns the internal object itself, not a copy, so changes made through it show up in the
     * getters and the other way round. The method's lock covers only the hand-over, not the
     * caller's later use of the object.
     */
    public synchronized JSONObject toJSONObject() {
        return mData;
    }

    /**
     * org.json getString throws JSONException when the key is absent, so this fails until setName
     * has stored a non-null name. The key comes from JSONKey.toString; for example,
     * String.valueOf(JSONKey.NAME) gives "first_name".
     */
    public synchronized String getName() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.NAME));
    }

    /**
     * put replaces any earlier value under the same key. In org.json, passing null removes the
     * key, after which getName throws again.
     */
    public synchronized void setName(String name) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.NAME), name);
    }


    public synchronized String getParentName() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.PARENT_NAME));
    }

    public synchronized void setParentName(String parentName) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.PARENT_NAME), parentName);
    }


    public synchronized String getDob() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.DOB));
    }

    public synchronized void setDob(String dob) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.DOB), dob);
    }


    public synchronized String getGender() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.GENDER));
    }

    public synchronized void setGender(String gender) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.GENDER), gender);
    }


    /**
     * The value under "category" is the JSON number put by setCategory, read back here through
     * getString rather than getInt.
     */
    public synchronized String getCategory() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.CATEGORY));
    }

    /**
     * Stores the int id as a JSON number; for example, setCategory(3) puts 3 under "category". The
     * int setters for home and work state, district and block, and for the home pin code, follow
     * the same pattern.
     */
    public synchronized void setCategory(int categoryId) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.CATEGORY), categoryId);
    }


    public synchronized String getMobileNumber() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.MOBILE_NO));
    }

    public synchronized void setMobileNumber(String mobileNo) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.MOBILE_NO), mobileNo);
    }


    public synchronized String getAadhaarNumber() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.AADHAAR_NO));
    }

    public synchronized void setAadhaarNumber(String aadhaarNo) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.AADHAAR_NO), aadhaarNo);
    }


    public synchronized String getApplicantAddress() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.HOME_ADDRESS));
    }

    public synchronized void setApplicantAddress(String homeAddress) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.HOME_ADDRESS), homeAddress);
    }


    public synchronized String getHomePostOffice() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.HOME_PO));
    }

    public synchronized void setHomePostOffice(String homePo) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.HOME_PO), homePo);
    }


    public synchronized String getHomePoliceStation() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.HOME_PS));
    }

    public synchronized void setHomePoliceStation(String homePs) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.HOME_PS), homePs);
    }


    public synchronized String getHomeState() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.HOME_STATE));
    }

    /**
     * Home ids go under "applicant_state", while the work side uses "migrantstate", so home and
     * work locations are separate fields in the same object.
     */
    public synchronized void setHomeState(int homeStateId) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.HOME_STATE), homeStateId);
    }


    public synchronized String getHomeDistrict() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.HOME_DISTRICT));
    }

    public synchronized void setHomeDistrict(int homeDistrictId) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.HOME_DISTRICT), homeDistrictId);
    }


    public synchronized String getHomeBlock() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.HOME_BLOCK));
    }

    public synchronized void setHomeBlock(int homeBlockId) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.HOME_BLOCK), homeBlockId);
    }


    public synchronized String getHomePinCode() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.HOME_PINCODE));
    }

    public synchronized void setHomePinCode(int homePinCode) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.HOME_PINCODE), homePinCode);
    }


    public synchronized String getWorkEstablishmentName() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.EMP_ESTABLISHMENTNAME));
    }

    public synchronized void setWorkEstablishmentName(String workEstName) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.EMP_ESTABLISHMENTNAME), workEstName);
    }


    public synchronized String getWorkInstallationAddress() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.EMP_ADDRESS));
    }

    public synchronized void setWorkInstallationAddress(String workAddress) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.EMP_ADDRESS), workAddress);
    }


    public synchronized String getWorkContactNumber() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.EMP_CONTACT));
    }

    public synchronized void setWorkContactNumber(String workContactNo) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.EMP_CONTACT), workContactNo);
    }


    public synchronized String getWorkPostOffice() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.EMP_PO));
    }

    public synchronized void setWorkPostOffice(String workPo) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.EMP_PO), workPo);
    }


    public synchronized String getWorkPoliceStation() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.EMP_PS));
    }

    public synchronized void setWorkPoliceStation(String workPs) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.EMP_PS), workPs);
    }


    public synchronized String getWorkState() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.EMP_STATE));
    }

    public synchronized void setWorkState(int workStateId) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.EMP_STATE), workStateId);
    }


    public synchronized String getWorkDistrict() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.EMP_DISTRICT));
    }

    public synchronized void setWorkDistrict(int workDistId) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.EMP_DISTRICT), workDistId);
    }


    public synchronized String getWorkBlock() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.EMP_BLOCK));
    }

    public synchronized void setWorkBlock(int workBlockId) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.EMP_BLOCK), workBlockId);
    }


    public synchronized String getTechQualification() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.EMP_QUALIFICATION));
    }

    public synchronized void setTechQualification(String techEdu) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.EMP_QUALIFICATION), techEdu);
    }


    public synchronized String getSkillLevel() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.EMP_SKILL));
    }

    public synchronized void setSkillLevel(String skillLevel) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.EMP_SKILL), skillLevel);
    }


    /**
     * Kept as a String, unlike the numeric ids, so the digits are written exactly as given,
     * including any leading zeros.
     */
    public synchronized String getBankAccountNumber() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.BANK_ACCOUNT_NO));
    }

    public synchronized void setBankAccountNumber(String bankAccountNumber) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.BANK_ACCOUNT_NO), bankAccountNumber);
    }


    public synchronized String getBankIFSCcode() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.BANK_IFSC));
    }

    public synchronized void setBankIFSCcode(String bankIfsc) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.BANK_IFSC), bankIfsc);
    }


    public synchronized String getBankNominee() throws JSONException, NullPointerException {
        return mData.getString(String.valueOf(JSONKey.BANK_NOMINEE));
    }

    public synchronized void setBankNominee(String bankNominee) throws JSONException, NullPointerException {
        mData.put(String.valueOf(JSONKey.BANK_NOMINEE), bankNominee);
    }


    /**
     * Maps each field to the key it has in the JSON object. The constant names are used only in
     * code; only stringValue ever appears in the data.
     */
    private enum JSONKey {
        NAME("first_name"),
        PARENT_NAME("father_mother_name"),
        DOB("dob"),
        GENDER("gender"),
        CATEGORY("category"),
        MOBILE_NO("applicant_mobile_no"),
        AADHAAR_NO("aadhaar_no"),
        HOME_ADDRESS("applicant_address"),
        HOME_PO("applicant_po"),
        HOME_PS("applicant_ps"),
        HOME_STATE("applicant_state"),
        HOME_DISTRICT("applicant_district"),
        HOME_BLOCK("applicant_block"),
        HOME_PINCODE("applicant_pincode"),
        /**
         * These strings are the exact keys written into the object, spelled as shown. Changing one
         * changes the JSON produced, and anything reading that JSON must use the same key.
         */
        EMP_ESTABLISHMENTNAME("establis_name"),
        EMP_ADDRESS("mig_village_city"),
        EMP_CONTACT("mig_contact_no"),
        EMP_PO("mig_post_office"),
        EMP_PS("mig_police_station"),
        EMP_STATE("migrantstate"),
        EMP_DISTRICT("mig_district"),
        EMP_BLOCK("mig_block"),
        EMP_QUALIFICATION("qualification"),
        EMP_SKILL("skill"),
        BANK_ACCOUNT_NO("applicant_account_no"),
        BANK_IFSC("ifsc"),
        BANK_NOMINEE("nominee");

        /**
         * Holds the literal key given to each constant; it is final, so a constant's key cannot
         * change at runtime.
         */
        private final String stringValue;

        JSONKey(String stringValue) {
            this.stringValue = stringValue;
        }

        /**
         * Overrides the default enum toString, which would return the constant name such as
         * "HOME_PO". Every accessor builds its key with String.valueOf, so without this override
         * the object would be keyed "HOME_PO" instead of "applicant_po".
         */
        @Override
        public String toString() {
            return this.stringValue;
        }
    }
}
