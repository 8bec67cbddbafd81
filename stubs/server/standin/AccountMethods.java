/*
 * Part of the stand-in back-end (see StandInServer): the student account methods.
 */
package standin;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountMethods {
    private final Store store;

    AccountMethods(Store store) {
        this.store = store;
    }

    /**
     * Student login by ID number and password (in the area asked for, if any): issues a token and
     * answers the student with the registration asked for by stucode, or the first one. A student
     * who must change the password first gets 420006 with the id to change it for.
     */
    public JSONObject S001(JSONObject request) throws JSONException {
        JSONObject student = account(store, request.optString("idnumber"), request.optString("area"));
        if (student == null) {
            return Store.fail(420001, "用户不存在");
        }
        if (!student.optString("password").equals(request.optString("password"))) {
            return Store.fail(420002, "密码错误");
        }
        if (student.optBoolean("mustChangePassword")) {
            return Store.fail(420006, "密码过于简单,请修改密码").put("studentinfo", new JSONObject().put("id", student.getString("id")));
        }
        JSONArray registrations = student.getJSONArray("registrations");
        JSONObject registration = registrations.getJSONObject(0);
        // Without a registration code the student gets the registration last logged in with.
        String stucode = request.optString("stucode", student.optString("lastStucode"));
        for (int i = 0; i < registrations.length(); i++) {
            if (registrations.getJSONObject(i).optString("stucode").equals(stucode)) {
                registration = registrations.getJSONObject(i);
            }
        }
        student.put("lastStucode", registration.optString("stucode"));
        return Store.ok().put("studentinfo", studentInfo(student, registration, store.issueToken(student)));
    }

    /**
     * The student with that ID number in the area ("" for students of this service's own area).
     */
    static JSONObject account(Store store, String idNumber, String area) {
        JSONArray students = store.list("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject s = students.optJSONObject(i);
            if (s.optString("idnumber").equals(idNumber.toUpperCase(Locale.ROOT)) && s.optString("area").equals(area)) {
                return s;
            }
        }
        return null;
    }

    private JSONObject studentInfo(JSONObject student, JSONObject registration, String token) throws JSONException {
        JSONObject info = new JSONObject();
        for (String key : new String[]{"id", "idnumber", "name", "phone", "sex", "lastLoginTime"}) {
            info.putOpt(key, student.opt(key));
        }
        for (String key : new String[]{"registerId", "ruleId", "activate", "status", "regDateStr", "businessTypeId",
                "businessTypeName", "businessOrgId", "businessOrgName"}) {
            info.putOpt(key, registration.opt(key));
        }
        info.put("studentCode", registration.optString("stucode"));
        // The photo on file is answered as its address on the portal host (see Hosts).
        if (!student.optString("facePhoto").isEmpty()) {
            info.put("facePhoto", "http://www.learning-portal.example/face/" + student.getString("id") + ".jpg");
        }
        info.put("token", token);
        return info;
    }
}
