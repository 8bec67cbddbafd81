/*
 * Part of the stand-in back-end (see StandInServer): the in-memory data and the reply envelope.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    /**
     * Thrown by a method to answer with a failure envelope.
     */
    public static class Refusal extends RuntimeException {
        final JSONObject reply;

        Refusal(int code, String message) {
            super(message);
            reply = fail(code, message);
        }
    }

    public final JSONObject data;
    /**
     * Issued tokens and the student each belongs to.
     */
    private final Map<String, JSONObject> sessions = new HashMap<>();

    Store(JSONObject data) {
        this.data = data;
    }

    public static JSONObject fail(int code, String message) {
        try {
            return new JSONObject().put("success", 0).put("errorcode", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject ok() {
        try {
            return new JSONObject().put("success", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONArray list(String name) {
        JSONArray list = data.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            try {
                data.put(name, list);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /**
     * The first row of the list whose key has the value, or null.
     */
    public JSONObject find(String list, String key, String value) {
        JSONArray rows = list(list);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (value != null && value.equals(row.optString(key))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The training rule with that id; refuses an unknown one.
     */
    public JSONObject rule(String ruleId) {
        JSONObject rule = find("rules", "ruleId", ruleId);
        if (rule == null) {
            throw new Refusal(430006, "培训规则不存在");
        }
        return rule;
    }

    /**
     * The registration's finished (signed-out) sessions, in stored order (oldest first).
     */
    public List<JSONObject> finishedSessions(String registerId) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = list("sessions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.optJSONObject(i);
            if (!s.optBoolean("open") && s.optString("registerId").equals(registerId)) {
                found.add(s);
            }
        }
        return found;
    }

    public String issueToken(JSONObject student) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, student);
        return token;
    }

    /**
     * The student whose token the request carries; refuses a request without a valid one.
     */
    public JSONObject student(JSONObject request) {
        JSONObject student = sessions.get(request.optString("token"));
        if (student == null) {
            throw new Refusal(401, "登录已失效，请重新登录");
        }
        return student;
    }
}
