/*
 * Part of the stand-in back-end (see StandInServer): what the main screen and login need: the
 * registration query, password change, face photo, activation, home tips, public stages and
 * courses, a stage with the student's progress, the study state, the banner and the version check.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMethods {
    private static final String DONE = "已完成", NOT_DONE = "未完成";

    private final Store store;

    MainMethods(Store store) {
        this.store = store;
    }

    /**
     * The registrations of an ID number in this service's area, for the pick list. An ID number
     * this area does not know gets the list of areas to log in to instead.
     */
    public JSONObject S009(JSONObject request) throws JSONException {
        JSONObject student = AccountMethods.account(store, request.optString("idnumber"), "");
        if (student == null) {
            return Store.fail(420003, "本地区未查到报名信息,请选择所在地区").put("areaList", store.list("areas"));
        }
        if (!student.optString("password").equals(request.optString("password"))) {
            return Store.fail(420002, "密码错误").put("areaList", new JSONArray());
        }
        JSONArray regList = new JSONArray();
        JSONArray registrations = student.getJSONArray("registrations");
        for (int i = 0; i < registrations.length(); i++) {
            regList.put(new JSONObject(registrations.getJSONObject(i),
                    new String[]{"busName", "busOrg", "learnstatus", "registTime", "stucode"}));
        }
        return Store.ok().put("regList", regList);
    }

    /**
     * Changes the password of the student with that id when the old one is right; a student who
     * had to change it may then log in.
     */
    public JSONObject S002(JSONObject request) throws JSONException {
        JSONObject student = store.find("students", "id", request.optString("id"));
        if (student == null) {
            return Store.fail(420001, "用户不存在");
        }
        if (!student.optString("password").equals(request.optString("oldpassword"))) {
            return Store.fail(420004, "原密码错误");
        }
        student.put("password", request.optString("newpassword")).remove("mustChangePassword");
        return Store.ok();
    }

    /**
     * Keeps the logged-in student's face photo; the next login answers it.
     */
    public JSONObject S008(JSONObject request) throws JSONException {
        JSONObject student = store.student(request);
        if (!student.optString("idnumber").equalsIgnoreCase(request.optString("idnumber"))
                || request.optString("photo").isEmpty()) {
            return Store.fail(420005, "人脸照片上传失败");
        }
        student.put("facePhoto", request.optString("photo"));
        return Store.ok();
    }

    /**
     * Activation by card number and password is a licence check this stand-in has no cards for:
     * it refuses every card.
     */
    public JSONObject S010(JSONObject request) throws JSONException {
        store.student(request);
        return Store.fail(420007, "激活卡号或密码错误");
    }

    /**
     * The tips shown on the home page while logged out.
     */
    public JSONObject A004(JSONObject request) throws JSONException {
        JSONObject tips = store.data.getJSONObject("homeTips");
        return Store.ok().put("msgOne", tips.optString("msgOne")).put("msgTwo", tips.optString("msgTwo"));
    }

    /**
     * The public stages of a category (jsll, dlaq, jxjy).
     */
    public JSONObject A005(JSONObject request) throws JSONException {
        JSONArray stageList = new JSONArray();
        JSONArray stages = store.list("stages");
        for (int i = 0; i < stages.length(); i++) {
            JSONObject stage = stages.getJSONObject(i);
            if (stage.optString("category").equals(request.optString("type"))) {
                stageList.put(new JSONObject(stage, new String[]{"id", "code", "name"}));
            }
        }
        return Store.ok().put("stageList", stageList);
    }

    /**
     * The coursewares of a stage as a guest sees them (nothing studied).
     */
    public JSONObject A006(JSONObject request) throws JSONException {
        JSONObject stage = store.find("stages", "id", request.optString("stageId"));
        if (stage == null) {
            return Store.fail(440001, "阶段不存在");
        }
        JSONArray courseList = new JSONArray();
        JSONArray ids = stage.getJSONArray("coursewares");
        for (int i = 0; i < ids.length(); i++) {
            courseList.put(courseware("", false, stage.getString("id"), store.find("coursewares", "id", ids.getString(i))).put("canStudy", "1"));
        }
        return Store.ok().put("courseList", courseList);
    }

    /**
     * One stage of the registration's rule with its coursewares and the student's progress.
     */
    public JSONObject L102(JSONObject request) throws JSONException {
        String registerId = request.optString("registerId");
        CourseMethods.registration(store.student(request), registerId);
        for (JSONObject stage : stages(registerId, store.rule(request.optString("ruleId")))) {
            if (stage.getString("id").equals(request.optString("stageId"))) {
                return Store.ok().put("stage", stage);
            }
        }
        return Store.fail(440001, "阶段不存在");
    }

    /**
     * The study state: the stage and course last studied (or the first ones), the credited time,
     * and whether the graduation test is due.
     */
    public JSONObject L105(JSONObject request) throws JSONException {
        String registerId = request.optString("registerId");
        CourseMethods.registration(store.student(request), registerId);
        return studyState(registerId, store.rule(request.optString("ruleId")), "id", Store.ok());
    }

    /**
     * The banner pictures and the pages they open, in the same order.
     */
    public JSONObject A002(JSONObject request) throws JSONException {
        JSONArray pics = new JSONArray(), urls = new JSONArray();
        JSONArray ads = store.list("ads");
        for (int i = 0; i < ads.length(); i++) {
            pics.put(ads.getJSONObject(i).getString("pic"));
            urls.put(ads.getJSONObject(i).getString("url"));
        }
        return Store.ok().put("adpic", pics).put("adurl", urls);
    }

    /**
     * The version check against the request's version: the newest release above it, forced when
     * any release above it is; mustUpdate -1 when there is none.
     */
    public JSONObject A001(JSONObject request) throws JSONException {
        String current = request.optString("version");
        JSONObject newest = null;
        boolean forced = false;
        JSONArray releases = store.list("appReleases");
        for (int i = 0; i < releases.length(); i++) {
            JSONObject release = releases.getJSONObject(i);
            if (compareVersions(release.getString("version"), current) > 0) {
                forced |= release.optBoolean("forced");
                if (newest == null || compareVersions(release.getString("version"), newest.getString("version")) > 0) {
                    newest = release;
                }
            }
        }
        if (newest == null) {
            return Store.ok().put("mustUpdate", -1).put("version", current);
        }
        return Store.ok().put("mustUpdate", forced ? 1 : 0).put("version", newest.getString("version"))
                .put("content", newest.optString("content")).put("url", newest.optString("url"));
    }

    /**
     * Adds the last study (stuStatus, and courseDto with the course id under idKey "Id") to the
     * L101 reply when the registration has studied.
     */
    static JSONObject withLastStudy(Store store, String registerId, JSONObject rule, JSONObject reply) throws JSONException {
        MainMethods main = new MainMethods(store);
        if (store.finishedSessions(registerId).isEmpty()) {
            return reply;
        }
        JSONObject state = main.studyState(registerId, rule, "Id", new JSONObject());
        return reply.put("stuStatus", state.get("stuStatus")).put("courseDto", state.get("courseDto"));
    }

    private JSONObject studyState(String registerId, JSONObject rule, String idKey, JSONObject reply) throws JSONException {
        List<JSONObject> stages = stages(registerId, rule);
        List<JSONObject> sessions = store.finishedSessions(registerId);
        JSONObject last = sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
        JSONObject stage = stages.get(0);
        int gained = 0, finishGain = 0;
        long studied = 0;
        boolean allDone = true;
        for (JSONObject s : stages) {
            gained += s.getInt("finishedPeriod");
            if (DONE.equals(s.getString("state"))) {
                finishGain += s.getInt("period");
            } else {
                allDone = false;
            }
            if (last != null && s.getString("id").equals(last.optString("learnstageId"))) {
                stage = s;
            }
        }
        for (JSONObject s : sessions) {
            studied += s.optLong("seconds");
        }
        JSONArray list = stage.getJSONArray("list");
        JSONObject course = list.getJSONObject(0);
        for (int i = 0; last != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(last.optString("courseId"))) {
                course = list.getJSONObject(i);
            }
        }
        int passes = 0;
        JSONArray results = store.list("examResults");
        for (int i = 0; i < results.length(); i++) {
            JSONObject r = results.getJSONObject(i);
            if (registerId.equals(r.optString("registerId")) && "0".equals(r.optString("type")) && "1".equals(r.optString("result"))) {
                passes++;
            }
        }
        boolean gradeTestDue = allDone && passes < rule.optInt("stipulatePassNum");
        JSONObject stuStatus = new JSONObject().put("gainPeriod", String.valueOf(gained))
                .put("lastStudyCId", course.getString("id")).put("lastStudyCourse", course.getString("name"))
                .put("name", stage.getString("name")).put("stage", store.find("stages", "id", stage.getString("id")).optString("code"))
                .put("stageId", stage.getString("id")).put("studyTime", String.valueOf(studied))
                .put("needGradeTest", gradeTestDue ? "1" : "0").put("finishGainPeriod", finishGain);
        JSONObject courseDto = new JSONObject(course.toString());
        courseDto.put(idKey, courseDto.remove("id")).put("picUrl", courseDto.remove("picurl"));
        return reply.put("learnstageId", stage.getString("id")).put("stuStatus", stuStatus).put("courseDto", courseDto);
    }

    /**
     * The stages of the rule in order with their progress. With study type 1 (in order) a stage or
     * courseware opens only when the ones before it are done; a stage whose test is passed closes.
     */
    private List<JSONObject> stages(String registerId, JSONObject rule) throws JSONException {
        JSONObject ruleDto = rule.getJSONObject("ruleDto");
        boolean inOrder = ruleDto.optInt("studytype") == 1;
        boolean homework = "1".equals(ruleDto.optString("homeworkStatus"));
        List<JSONObject> stages = new ArrayList<>();
        boolean earlierDone = true;
        JSONArray stageIds = rule.getJSONArray("stages");
        for (int i = 0; i < stageIds.length(); i++) {
            JSONObject row = store.find("stages", "id", stageIds.getString(i));
            JSONArray list = new JSONArray();
            int finished = 0;
            boolean coursesBeforeDone = true;
            JSONArray ids = row.getJSONArray("coursewares");
            for (int j = 0; j < ids.length(); j++) {
                JSONObject c = courseware(registerId, homework, row.getString("id"), store.find("coursewares", "id", ids.getString(j)));
                c.put("canStudy", !inOrder || coursesBeforeDone ? "1" : "0");
                coursesBeforeDone &= DONE.equals(c.getString("state"));
                finished += Integer.parseInt(c.getString("gainPeriod"));
                list.put(c);
            }
            int period = row.getInt("period");
            boolean needTest = "1".equals(row.optString("needStageTest"));
            JSONObject test = lastExam(registerId, "1", row.getString("id"));
            boolean passed = test != null && "1".equals(test.optString("result"));
            boolean done = finished >= period && (!needTest || passed);
            String available = passed || inOrder && !earlierDone ? "0" : "1";
            JSONObject stage = new JSONObject(row, new String[]{"id", "name", "businessStageId", "learningOrder",
                    "period", "needStageTest", "stageTestTempId"})
                    .put("finishedPeriod", finished).put("remainPeriod", Math.max(0, period - finished))
                    .put("state", done ? DONE : NOT_DONE).put("available", available)
                    .put("canTest", needTest && finished >= period && !passed ? "1" : "0")
                    .put("testResult", test == null ? "" : test.optString("score"))
                    .put("msg", "1".equals(available) ? "" : passed ? "本阶段已完成" : "请先完成其它阶段的学习")
                    .put("list", list);
            earlierDone &= done;
            stages.add(stage);
        }
        return stages;
    }

    /**
     * A courseware with the registration's credited time on it (sessions not marked invalid,
     * counted up to its period), and where its video was left (its main video from the start when
     * it has none).
     */
    private JSONObject courseware(String registerId, boolean homework, String stageId, JSONObject row) throws JSONException {
        int period = row.getInt("period");
        long credited = 0;
        JSONObject lastVideo = null;
        for (JSONObject s : store.finishedSessions(registerId)) {
            if (s.optString("courseId").equals(row.getString("id"))) {
                credited += "3".equals(s.optString("status")) ? 0 : s.optLong("seconds");
                lastVideo = s.has("videoid") ? s : lastVideo;
            }
        }
        int gain = (int) Math.min(credited, period);
        JSONObject practice = lastExam(registerId, "2", row.getString("id") + "," + stageId);
        boolean done = gain >= period && (!homework || practice != null && "1".equals(practice.optString("result")));
        JSONObject c = new JSONObject(row, new String[]{"id", "name", "resType", "netUrl", "mainVideo", "videoName", "feeStats", "handouts", "videos"})
                .put("picurl", row.optString("picUrl")).put("period", String.valueOf(period))
                .put("totalTime", String.valueOf(period)).put("gainPeriod", String.valueOf(gain))
                .put("learnedTime", String.valueOf(credited)).put("remainHours", period - gain)
                .put("state", done ? DONE : NOT_DONE).put("canTest", homework && gain >= period ? "1" : "0")
                .put("testResult", practice == null ? "" : practice.optString("score"));
        if (lastVideo != null) {
            c.put("currentVideo", lastVideo.optString("videoid")).put("videoTime", lastVideo.optString("videoTime"));
        } else if (row.has("mainVideo")) {
            c.put("currentVideo", row.getString("mainVideo")).put("videoTime", "0");
        }
        return c;
    }

    /**
     * The registration's last test result of a type (1 stage, 2 class practice) for an item (a
     * stage's id, or "courseware id,stage id" for a class practice).
     */
    private JSONObject lastExam(String registerId, String type, String itemId) throws JSONException {
        JSONObject last = null;
        JSONArray results = store.list("examResults");
        for (int i = 0; i < results.length(); i++) {
            JSONObject r = results.getJSONObject(i);
            if (registerId.equals(r.optString("registerId")) && type.equals(r.optString("type")) && itemId.equals(r.optString("itemId"))) {
                last = r;
            }
        }
        return last;
    }

    /**
     * Compares dotted version numbers part by part.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
