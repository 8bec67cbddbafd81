/*
 * Part of the stand-in back-end (see StandInServer): study and training records, the class-hour
 * diagnosis, renaming, password reset, sign-ups, feedback and the help list.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordMethods {
    /**
     * Display text of a session's report status "0" to "3".
     */
    private static final String[] STATUS_TEXT = {"已上报", "上报失败", "未上报", "无效学时"};

    private final Store store;

    RecordMethods(Store store) {
        this.store = store;
    }

    /**
     * Study records: the registration's finished sessions as attendance rows, filtered by subject
     * (stage) and report status when given, one page of pageSize rows with the filtered total.
     */
    public JSONObject S003(JSONObject request) throws JSONException {
        store.student(request);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : store.finishedSessions(request.optString("registerId"))) {
            if (request.has("stage") && !request.optString("stage").equals(s.optString("stage"))
                    || request.has("status") && !request.optString("status").equals(s.optString("status"))) {
                continue;
            }
            JSONObject stage = store.find("stages", "id", s.optString("learnstageId"));
            JSONObject course = store.find("coursewares", "id", s.optString("courseId"));
            rows.add(new JSONObject()
                    .put("belongStage", stage == null ? "" : stage.optString("name"))
                    .put("belongClass", course == null ? "" : course.optString("name"))
                    .put("classHour", String.valueOf(s.optInt("seconds")))
                    .put("signInTime", s.optString("signInTime"))
                    .put("signOutTime", s.optString("signOutTime"))
                    .put("status", STATUS_TEXT[s.optInt("status")])
                    .put("result", s.optString("result")));
        }
        int size = request.optInt("pageSize", 50);
        int from = (Math.max(1, request.optInt("pageNo", 1)) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            page.put(rows.get(i));
        }
        return Store.ok().put("totalCount", rows.size()).put("attendanceList", page);
    }

    /**
     * Driving-training records of the registration's student code, by subject 1 to 3.
     */
    public JSONObject S004(JSONObject request) throws JSONException {
        store.student(request);
        JSONObject registration = registration(request.optString("registerId"));
        if (registration == null) {
            return Store.fail(420011, "报名信息不存在");
        }
        JSONObject reply = Store.ok().put("train1", new JSONArray()).put("train2", new JSONArray()).put("train3", new JSONArray());
        JSONArray records = store.list("trainRecords");
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            if (r.optString("studentcode").equals(registration.optString("stucode"))) {
                reply.getJSONArray("train" + r.optInt("subject")).put(new JSONObject(r, new String[]{"examcode", "examname",
                        "operatetime", "period", "studentcode", "totaltime", "traintype"}));
            }
        }
        return reply;
    }

    /**
     * The detail rows of one training record; none for an unknown record.
     */
    public JSONObject S005(JSONObject request) throws JSONException {
        store.student(request);
        JSONArray records = store.list("trainRecords");
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            if (r.optString("studentcode").equals(request.optString("studentcode"))
                    && r.optString("examcode").equals(request.optString("examcode"))
                    && r.optString("traintype").equals(request.optString("traintype"))) {
                return Store.ok().put("detailList", r.optJSONArray("details"));
            }
        }
        return Store.ok().put("detailList", new JSONArray());
    }

    /**
     * Online sign-up (made while logged out): stores it.
     */
    public JSONObject S006(JSONObject request) throws JSONException {
        store.list("signups").put(new JSONObject(request, new String[]{"name", "idnumber", "phone", "province", "city"}));
        return Store.ok();
    }

    /**
     * Renames the logged-in student, whose id the request names.
     */
    public JSONObject S011(JSONObject request) throws JSONException {
        JSONObject student = store.student(request);
        if (!student.optString("id").equals(request.optString("id"))) {
            return Store.fail(420012, "学员不存在");
        }
        student.put("name", request.optString("name"));
        return Store.ok();
    }

    /**
     * Password reset (made while logged out): sets the new password when ID number, name and phone
     * all match one student.
     */
    public JSONObject S012(JSONObject request) throws JSONException {
        JSONObject student = store.find("students", "idnumber", request.optString("idnumber").toUpperCase(Locale.ROOT));
        if (student == null || !student.optString("name").equals(request.optString("name"))
                || !student.optString("phone").equals(request.optString("phone"))) {
            return Store.fail(420013, "证件号码、姓名与手机号码不匹配");
        }
        student.put("password", request.optString("password"));
        return Store.ok();
    }

    /**
     * Class-hour diagnosis, in minutes per stage of the rule: credited time, invalid time (other
     * time includes it; nothing else is tracked here), and what the stage's period still needs.
     * Status 1 not started, 2 studying, 3 done.
     */
    public JSONObject L106(JSONObject request) throws JSONException {
        store.student(request);
        JSONObject rule = store.find("rules", "ruleId", request.optString("ruleId"));
        if (rule == null) {
            return Store.fail(420014, "培训规则不存在");
        }
        List<JSONObject> sessions = store.finishedSessions(request.optString("registerId"));
        JSONArray stageIds = rule.getJSONArray("stages");
        JSONArray pros = new JSONArray();
        for (int i = 0; i < stageIds.length(); i++) {
            JSONObject stage = store.find("stages", "id", stageIds.getString(i));
            int gained = 0, invalid = 0;
            boolean started = false;
            for (JSONObject s : sessions) {
                if (s.optString("learnstageId").equals(stage.optString("id"))) {
                    started = true;
                    if ("3".equals(s.optString("status"))) {
                        invalid += s.optInt("seconds");
                    } else {
                        gained += s.optInt("seconds");
                    }
                }
            }
            int remain = Math.max(0, stage.optInt("period") - gained);
            pros.put(new JSONObject().put("name", stage.optString("name")).put("stagecode", stage.optString("code"))
                    .put("gainHours", gained / 60).put("invalidHours", invalid / 60).put("otherHours", invalid / 60)
                    .put("remainHours", remain / 60).put("status", !started ? "1" : remain == 0 ? "3" : "2"));
        }
        return Store.ok().put("message", "诊断完成").put("pros", pros);
    }

    /**
     * Feedback of the logged-in student: stores it.
     */
    public JSONObject L107(JSONObject request) throws JSONException {
        store.student(request);
        store.list("feedback").put(new JSONObject(request, new String[]{"registerId", "feedType", "content"}));
        return Store.ok();
    }

    /**
     * The system help questions with their answers.
     */
    public JSONObject A003(JSONObject request) throws JSONException {
        return Store.ok().put("helpList", store.list("helps"));
    }

    private JSONObject registration(String registerId) throws JSONException {
        JSONArray students = store.list("students");
        for (int i = 0; i < students.length(); i++) {
            JSONArray registrations = students.getJSONObject(i).getJSONArray("registrations");
            for (int j = 0; j < registrations.length(); j++) {
                if (registrations.getJSONObject(j).optString("registerId").equals(registerId)) {
                    return registrations.getJSONObject(j);
                }
            }
        }
        return null;
    }
}
