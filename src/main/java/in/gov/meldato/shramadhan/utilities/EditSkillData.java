/*
 * Process-wide holder for a skill update: a worker ID and a skill text kept in one JSONObject.
 * getInstance lazily creates the single shared instance, the setters fill it, and toJSONObject
 * hands out that live object rather than a copy, so later setter calls change what an earlier
 * caller already holds.
 */
package in.gov.meldato.shramadhan.utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSkillData  {
    private JSONObject mData = null;

    private static EditSkillData instance;

    EditSkillData() {
        mData = new JSONObject();
    }

    public static synchronized EditSkillData getInstance() {
        if (instance == null) {
            instance = new EditSkillData();
        }
        return instance;
    }

    public synchronized JSONObject toJSONObject() {
        return mData;
    }

    public synchronized String getWorkerID() throws JSONException, NullPointerException{
        // getString throws JSONException when the key has not been set yet, so the matching setter
        // must run first.
        return mData.getString(JSONKey.WORKER_ID.toString());
    }

    public synchronized void setWorkerID(String workerID) throws JSONException, NullPointerException{
        mData.put(JSONKey.WORKER_ID.toString(), workerID);
    }

    public synchronized String getSkill() throws JSONException, NullPointerException{
        return mData.getString(JSONKey.SKILL.toString());
    }

    public synchronized void setSkill(String skill) throws JSONException, NullPointerException{
        mData.put(JSONKey.SKILL.toString(), skill);
    }

    /**
     * Each constant's string is the JSON field name, and toString returns it, so changing a string
     * renames that field in the output.
     */
    private enum JSONKey {
        WORKER_ID("mgr_worker_id"),
        SKILL("skill");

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
