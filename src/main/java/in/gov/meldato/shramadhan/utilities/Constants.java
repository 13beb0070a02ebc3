/*
 * Holds app-wide constants: server endpoints built from a production and a test base, request
 * codes, the registration tab count, ID prefixes and a lookup from Hindi state names to state
 * codes. Endpoint fields are joined once when the class initializes, so their base values are
 * fixed from then on.
 */
package in.gov.meldato.shramadhan.utilities;

import java.util.HashMap;
import java.util.Map;

public class Constants {

    /**
     * The clmsweb.baseUrl system property overrides the default production base; it is read once
     * at class initialization, so it must be set before Constants is first used, and it needs a
     * trailing slash because endpoint names are appended directly.
     */
    public final static String baseUrlPROD = System.getProperty("clmsweb.baseUrl",
            "https://labour-portal.example/clmsweb/");
    public final static String baseUrlTEST = "http://203.0.113.10:8000/clmsweb/";
    public final static String urlHandbook = "https://labour-portal.example/ftp/MigrantWorker/handbook.pdf";
    public final static String urlEditSkillPROD = baseUrlPROD + "jhmigwUpdateSkill";
    public final static String urlEditSkillTEST = baseUrlTEST + "jhmigwUpdateSkill";
    public final static String urlRegistrationPROD = baseUrlPROD + "jhmigwRegistration";
    public final static String urlRegistrationTEST = baseUrlTEST + "jhmigwRegistration";
    /**
     * Unlike the other endpoints this is a fixed full address and uses neither base.
     */
    public final static String urlStateGET = "http://203.0.113.10:8000/clms/getStateAjaxAction?country_code=IND";
    public final static String urlRegAadhaarPROD = baseUrlPROD + "fetchAddharAllreadyregisterOrNot/";
    public final static String urlRegAadhaarTEST = baseUrlTEST + "fetchAddharAllreadyregisterOrNot/";
    public final static String urlGrievancePROD = baseUrlPROD + "jhmigwGrievance";
    public final static String urlGrievanceTEST = baseUrlTEST + "jhmigwGrievance";
    public enum requestStatus { SUCCESS, FAILURE, NO_INTERNET, ERROR }

    /**
     * Must equal the lengths of the tabIcons and tabTitles arrays in RegistrationFormActivity,
     * four each, since it bounds the loop that indexes them.
     */
    public final static int regTabCount = 4;
    public static final String prefixWorkerID = "JHMIGW";
    public static final String prefixComplainID = "MWC";

    public final static int REQUEST_INTERNET = 0;
    public final static int REQUEST_WRITE_EXTERNAL_STORAGE = 10;
    public final static int REQUEST_ACCESS_NETWORK_STATE = 11;
    /**
     * Package names of older releases; SplashActivity offers to uninstall either one when it finds
     * it installed.
     */
    public final static String pkgPreviousVersion1 = "com.labour.migrantworker"; //jharkhand
    public final static String pkgPreviousVersion2 = "com.jharkhand.shramadhan.basicui";
    /**
     * Distinct codes let SplashActivity's onActivityResult tell the two uninstall results apart.
     */
    public final static int REQUEST_CODE_UNINSTALLP1 = 44;
    public final static int REQUEST_CODE_UNINSTALLP2 = 45;

    /**
     * Built as an anonymous HashMap subclass with an initializer block; keys are Hindi state names
     * and values their codes as strings, with the placeholder entry mapping to "0". HashMap
     * iteration order is not insertion order, so anything built by iterating it will not follow
     * this listing.
     */
    public static final Map<String, String> stateMap = new HashMap<String, String>() {
        {
            put("-चयन करें-", "0"); //placeholder
            put("अंडमान व नोकोबार द्वीप समूह", "35");
            put("आंध्र प्रदेश", "28");
            put("अरुणाचल प्रदेश", "12");
            put("असम", "18");
            put("बिहार", "10");
            put("चंडीगढ़", "4");
            put("छत्तीसगढ", "22");
            put("दादरा और नगर हवेली", "26");
            put("दमन और दीव", "25");
            put("दिल्ली", "7");
            put("गुजरात", "24");
            put("हरियाणा", "6");
            put("हिमाचल प्रदेश", "2");
            put("जम्मू और कश्मीर", "1");
            put("झारखण्ड", "20");
            put("कर्नाटक", "29");
            put("केरल", "32");
            put("लक्षद्वीप", "31");
            put("मध्य प्रदेश", "23");
            put("महाराष्ट्र", "27");
            put("मणिपुर", "14");
            put("मेघालय", "17");
            put("मिजोरम", "15");
            put("नगालैंड", "13");
            put("ओडिशा", "21");
            put("पुडुचेरी", "34");
            put("पंजाब", "3");
            put("राजस्थान", "8");
            put("सिक्किम", "11");
            put("तमिलनाडु", "33");
            put("तेलंगाना", "36");
            put("त्रिपुरा", "16");
            put("उत्तर प्रदेश", "9");
            put("उत्तराखण्ड", "5");
            put("पश्चिम बंगाल", "19");
        }
    };
}
