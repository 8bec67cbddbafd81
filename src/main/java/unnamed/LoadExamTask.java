/*
 * Requests an exam with method T105 for the registry and rule ids in an ExamParams payload and
 * turns a successful reply into a Questions object. parseExamQuestions reads the examList array
 * into QuestioneDto entries with their options, copies an optional examRule into a
 * TestPaperRuleDto and derives a page count at 50 questions per page. The outcome lands in the
 * inherited success, code, message and result fields, and the callback is notified from the
 * finally block.
 */
package unnamed;

import com.zenvozo.wylx.bean.OptionDto;
import com.zenvozo.wylx.bean.QuestioneDto;
import com.zenvozo.wylx.bean.Questions;
import com.zenvozo.wylx.bean.TestPaperRuleDto;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadExamTask extends NetworkTask {

    public LoadExamTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        // Any other payload type throws ClassCastException before the try, so the callback never
        // runs.
        ExamParams params = (ExamParams) payload;
        loadExam(params);
    }

    private void loadExam(ExamParams params) {
        try {
            JSONObject jsonObject = buildParams();
            jsonObject.put("method", "T105");
            jsonObject.put("registryId", params.registryId);
            jsonObject.put("ruleId", params.ruleId);
            // A type of "0" leaves the key out of the request; a null type throws
            // NullPointerException, which no catch handles, so finally still notifies the callback
            // and the exception then propagates.
            if ( !params.type.equals("0")) {
                jsonObject.put("type", params.type);
            }
            // itemId is optional and sent only when non-null.
            if (params.itemId != null) {
                jsonObject.put("itemId", params.itemId);
            }

            String jsonData = String.format("params=%s", jsonObject.toString());
            HttpResult result = HttpDataService.postAppService(jsonData);
            if (result != null && result.getBody() != null) {
                String json = new String(result.getBody());
                JSONObject object = new JSONObject(json);
                // A missing success key reads as 0 through optInt and so counts as failure.
                if (object.optInt("success") == 0) {
                    success = false;
                    code = object.optInt("errorcode");
                    message = object.optString("message");
                    this.result = message;
                } else {
                    success = true;
                    // success is set before parsing, but a JSONException from parseExamQuestions,
                    // for example a reply without examList, resets it to false in the catch.
                    this.result = parseExamQuestions(object);
                }
            } else {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException must precede IOException, its superclass; local failures
            // report code -1 and the stack trace is printed.
            success = false;
            code = -1;
            e.printStackTrace();
        } catch (IOException e) {
            success = false;
            code = -1;
            e.printStackTrace();
        } catch (ApiException e) {
            success = false;
            code = -1;
            e.printStackTrace();
        } catch (JSONException e) {
            success = false;
            code = -1;
            e.printStackTrace();
        } finally {
            callback.onTaskDone(this);
        }
    }

    /**
     * Builds a Questions object from examList in reply order; question fields use optString and
     * optInt, so missing ones become empty strings or 0.
     */
    private Questions parseExamQuestions(JSONObject object) throws JSONException {
        JSONArray questionArray = object.getJSONArray("examList");
        Questions questions = new Questions();
        int length = questionArray.length();
        for (int i = 0; i < length; i++) {
            QuestioneDto questioneDto = new QuestioneDto();
            JSONObject question = questionArray.getJSONObject(i);
            questioneDto.analyse = question.optString("analyse");
            questioneDto.answers = question.optString("answers");
            questioneDto.businesstype = question.optString("businesstype");
            questioneDto.chapter = question.optString("chapter");
            questioneDto.id = question.optString("id");
            questioneDto.imgurl = question.optString("imgurl");
            questioneDto.question = question.optString("question");
            questioneDto.type = question.optInt("type");

            // A question without an option array throws JSONException, so the exam reports failure.
            JSONArray optionsArray = question.getJSONArray("option");
            // rawOptions keeps the option array as JSON text alongside the parsed OptionDto list.
            questioneDto.rawOptions = optionsArray.toString();
            for (int j = 0; j < optionsArray.length(); j++) {
                JSONObject option = optionsArray.getJSONObject(j);
                OptionDto optionDto = new OptionDto();
                optionDto.choice = option.optString("choice");
                optionDto.content = option.optString("content");
                questioneDto.options.add(optionDto);
            }

            questions.questions.add(questioneDto);
            // total is reassigned after each add, so after the loop it equals the number of parsed
            // questions; with an empty examList it is never assigned here.
            questions.total = questions.questions.size();
        }
        // examRule is optional; without it testPaperRule is not assigned.
        JSONObject examScoreRule = object.optJSONObject("examRule");
        if (examScoreRule != null) {
            questions.testPaperRule = new TestPaperRuleDto();
            questions.testPaperRule.judgeAmount = examScoreRule.optInt("judgeAmount");
            questions.testPaperRule.judgeScore = examScoreRule.optInt("judgeScore");
            questions.testPaperRule.multiAmount = examScoreRule.optInt("multiAmount");
            questions.testPaperRule.multiScore = examScoreRule.optInt("multiScore");
            questions.testPaperRule.passScore = examScoreRule.optInt("passScore");
            questions.testPaperRule.singleAmount = examScoreRule.optInt("singleAmount");
            questions.testPaperRule.singleScore = examScoreRule.optInt("singleScore");
            questions.testPaperRule.totalTime = examScoreRule.optInt("totalTime");
        }
        // Pages hold 50 questions and round up: 120 questions give 2 full pages plus a remainder
        // of 20, so 3 pages; 100 give exactly 2; anything under 50, including 0, gives 1.
        int fullPages = questions.total / 50;
        if (fullPages == 0) {
            questions.totalPage = 1;
        } else {
            if (questions.total % 50 != 0) questions.totalPage = fullPages + 1;
            else questions.totalPage = fullPages;
        }
        return questions;
    }

    /**
     * registryId and ruleId are put unconditionally; a null value leaves the key out, as
     * JSONObject.put removes a key given null.
     */
    public static class ExamParams {
        public String type;
        public String itemId;
        public String registryId;
        public String ruleId;
    }

}
