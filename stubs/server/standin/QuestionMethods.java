/*
 * Part of the stand-in back-end (see StandInServer): the question bank, the exam papers and the exam
 * results. Questions carry their practice category and, when they belong to one, their stage.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionMethods {
    private static final int PAGE_SIZE = 50;
    private final Store store;

    QuestionMethods(Store store) {
        this.store = store;
    }

    /**
     * One page of a practice category's bank: mode 1 in bank order, mode 2 shuffled the same way for
     * one device, mode 3 the mock paper drawn by the category's rule (sent as testRuleDto).
     */
    public JSONObject T101(JSONObject request) throws JSONException {
        JSONObject category = store.find("practiceCategories", "type", request.optString("type"));
        if (category == null) {
            return Store.fail(430001, "该科目不存在");
        }
        List<JSONObject> bank = questions("category", category.getString("type"));
        JSONObject reply = Store.ok();
        if ("3".equals(request.optString("mode"))) {
            bank = paper(bank, category.getJSONObject("testRuleDto"));
            reply.put("testRuleDto", category.getJSONObject("testRuleDto"));
        } else if ("2".equals(request.optString("mode"))) {
            Collections.shuffle(bank, new Random(request.optString("imei").hashCode()));
        }
        int from = (Math.max(1, request.optInt("pageNo", 1)) - 1) * PAGE_SIZE;
        JSONArray page = new JSONArray();
        for (int i = from; i < bank.size() && i < from + PAGE_SIZE; i++) {
            page.put(bank.get(i));
        }
        return reply.put("total", bank.size()).put("questionList", page);
    }

    /**
     * The exam paper of the registration's rule, drawn by its examRule: type 0 (no type) the
     * graduation test over all the rule's stages, 1 the test of stage itemId, 2 the classroom
     * practice of courseware itemId (its stage's questions).
     */
    public JSONObject T105(JSONObject request) throws JSONException {
        JSONObject rule = rule(registration(request));
        String type = request.optString("type", "0");
        String itemId = request.optString("itemId");
        List<JSONObject> pool = new ArrayList<>();
        JSONArray stages = rule.getJSONArray("stages");
        for (int i = 0; i < stages.length(); i++) {
            JSONObject stage = store.find("stages", "id", stages.getString(i));
            if ("0".equals(type) || ("1".equals(type) && stage.getString("id").equals(itemId))
                    || ("2".equals(type) && stage.getJSONArray("coursewares").toString().contains("\"" + itemId + "\""))) {
                pool.addAll(questions("stageId", stage.getString("id")));
            }
        }
        if (pool.isEmpty()) {
            return Store.fail(430002, "没有该测试的试题");
        }
        return Store.ok().put("examList", new JSONArray(paper(pool, rule.getJSONObject("examRule"))))
                .put("examRule", rule.getJSONObject("examRule"));
    }

    /**
     * Records a test result; for the graduation test (no type) answers how many passes the rule
     * asks for and how many the registration has.
     */
    public JSONObject T106(JSONObject request) throws JSONException {
        JSONObject registration = registration(request);
        String registerId = registration.getString("registerId");
        String type = request.optString("type", "0");
        JSONArray results = store.list("examResults");
        results.put(new JSONObject().put("registerId", registerId).put("type", type)
                .put("itemId", request.optString("itemId")).put("score", request.optString("score"))
                .put("result", request.optString("result")));
        JSONObject reply = Store.ok();
        if ("0".equals(type)) {
            int passNum = 0;
            for (int i = 0; i < results.length(); i++) {
                JSONObject r = results.getJSONObject(i);
                if (registerId.equals(r.getString("registerId")) && "0".equals(r.getString("type")) && "1".equals(r.getString("result"))) {
                    passNum++;
                }
            }
            int stipulatePassNum = rule(registration).optInt("stipulatePassNum");
            reply.put("passNum", passNum).put("stipulatePassNum", stipulatePassNum)
                    .put("passStatus", passNum >= stipulatePassNum ? "1" : "0");
        }
        return reply;
    }

    /**
     * The practice questions of a stage.
     */
    public JSONObject L104(JSONObject request) throws JSONException {
        store.student(request);
        return Store.ok().put("questionList", new JSONArray(questions("stageId", request.optString("stageId"))));
    }

    private List<JSONObject> questions(String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = store.list("questions");
        for (int i = 0; i < all.length(); i++) {
            if (value.equals(all.optJSONObject(i).optString(key))) {
                found.add(all.optJSONObject(i));
            }
        }
        return found;
    }

    /**
     * The rule's number of single, multiple and true/false questions, in bank order.
     */
    private static List<JSONObject> paper(List<JSONObject> pool, JSONObject rule) {
        List<JSONObject> paper = new ArrayList<>();
        String[] amounts = {"singleAmount", "multiAmount", "judgeAmount"};
        for (int type = 1; type <= 3; type++) {
            int left = rule.optInt(amounts[type - 1]);
            for (int i = 0; i < pool.size() && left > 0; i++) {
                if (pool.get(i).optInt("type") == type) {
                    paper.add(pool.get(i));
                    left--;
                }
            }
        }
        return paper;
    }

    /**
     * The token's student's registration named by registryId; refuses another one.
     */
    private JSONObject registration(JSONObject request) throws JSONException {
        JSONArray registrations = store.student(request).getJSONArray("registrations");
        for (int i = 0; i < registrations.length(); i++) {
            if (registrations.getJSONObject(i).getString("registerId").equals(request.optString("registryId"))) {
                return registrations.getJSONObject(i);
            }
        }
        throw new Store.Refusal(430003, "报名信息不存在");
    }

    private JSONObject rule(JSONObject registration) {
        return store.find("rules", "ruleId", registration.optString("ruleId"));
    }
}
