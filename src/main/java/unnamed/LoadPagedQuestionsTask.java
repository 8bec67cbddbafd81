/*
 * Fetches one page of questions with method T101 for the type, mode and page number in a
 * PagedQuestionsParams payload and returns them as a Questions object. parseQuestions reads
 * questionList into QuestioneDto entries tagged with the requested type, takes the page count from
 * the server's total at 50 per page, and copies an optional testRuleDto into a TestPaperRuleDto.
 * Results and errors go to the inherited fields, and the callback is notified from finally on
 * every exit.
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

public class LoadPagedQuestionsTask extends NetworkTask {

    public LoadPagedQuestionsTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        // Any other payload type throws ClassCastException before the try, so the callback is not
        // notified.
        PagedQuestionsParams params = (PagedQuestionsParams) payload;
        loadPagedQuestions(params);
    }

    private void loadPagedQuestions(PagedQuestionsParams params) {
        try {
            JSONObject jsonObject = buildParams();
            jsonObject.put("method", "T101");
            jsonObject.put("type", params.type);
            // mode and pageNo are sent as strings, so pageNo 3 becomes "3".
            jsonObject.put("mode", "" + params.mode);
            jsonObject.put("pageNo", "" + params.pageNo);

            String jsonData = String.format("params=%s", jsonObject.toString());
            HttpResult result = HttpDataService.postAppService(jsonData);
            if (result != null && result.getBody() != null) {
                String json = new String(result.getBody());
                JSONObject object = new JSONObject(json);
                // A reply without a success key reads as 0 and is treated as failure.
                if (object.optInt("success") == 0) {
                    success = false;
                    code = object.optInt("errorcode");
                    message = object.optString("message");
                    this.result = message;
                } else {
                    success = true;
                    // success is set before parsing; a JSONException from parseQuestions switches
                    // it back to false in the catch.
                    this.result = parseQuestions(params.type, object);
                }
            } else {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException is caught ahead of its superclass IOException; every local
            // failure reports code -1.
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
            // finally notifies the callback on every exit, including unchecked exceptions.
            callback.onTaskDone(this);
        }
    }

    private Questions parseQuestions(String localType, JSONObject object) throws JSONException {
        JSONArray questionArray = object.getJSONArray("questionList");
        Questions questions = new Questions();
        // total comes from the server's total field, not from the questions in this page, so it
        // may differ from questionList's length.
        questions.total = object.optInt("total");
        // Example: total 230 gives 4 full pages with remainder 30, so 5 pages; total 200 gives 4;
        // total 0, or a missing field that optInt reads as 0, gives 1.
        int fullPages = questions.total / 50;
        if (fullPages == 0) {
            questions.totalPage = 1;
        } else {
            if (questions.total % 50 != 0) questions.totalPage = fullPages + 1;
            else questions.totalPage = fullPages;
        }
        int length = questionArray.length();
        for (int i = 0; i < length; i++) {
            QuestioneDto questioneDto = new QuestioneDto();
            JSONObject question = questionArray.getJSONObject(i);
            // Each question records the type sent in the request as localType.
            questioneDto.localType = localType;
            questioneDto.analyse = question.optString("analyse");
            questioneDto.answers = question.optString("answers");
            questioneDto.businesstype = question.optString("businesstype");
            questioneDto.chapter = question.optString("chapter");
            questioneDto.id = question.optString("id");
            questioneDto.imgurl = question.optString("imgurl");
            questioneDto.question = question.optString("question");
            questioneDto.type = question.optInt("type");

            // A missing option array throws JSONException, so the page reports failure.
            JSONArray optionsArray = question.getJSONArray("option");
            // rawOptions keeps the option array as JSON text next to the parsed OptionDto list.
            questioneDto.rawOptions = optionsArray.toString();
            for (int j = 0; j < optionsArray.length(); j++) {
                JSONObject option = optionsArray.getJSONObject(j);
                OptionDto optionDto = new OptionDto();
                optionDto.choice = option.optString("choice");
                optionDto.content = option.optString("content");
                questioneDto.options.add(optionDto);
            }

            questions.questions.add(questioneDto);
        }
        // testRuleDto is optional; when absent, testPaperRule is not assigned.
        JSONObject testRule = object.optJSONObject("testRuleDto");
        if (testRule != null) {
            questions.testPaperRule = new TestPaperRuleDto();
            questions.testPaperRule.judgeAmount = testRule.optInt("judgeAmount");
            questions.testPaperRule.judgeScore = testRule.optInt("judgeScore");
            questions.testPaperRule.multiAmount = testRule.optInt("multiAmount");
            questions.testPaperRule.multiScore = testRule.optInt("multiScore");
            questions.testPaperRule.passScore = testRule.optInt("passScore");
            questions.testPaperRule.singleAmount = testRule.optInt("singleAmount");
            questions.testPaperRule.singleScore = testRule.optInt("singleScore");
            questions.testPaperRule.totalTime = testRule.optInt("totalTime");
        }
        return questions;
    }

    public static class PagedQuestionsParams {
        public String type;
        /**
         * Default mode used when the caller does not set one.
         */
        public int mode = 2;
        public int pageNo;
    }

}
