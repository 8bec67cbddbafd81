/*
 * Fetches the questions of one stage with method L104, using a String payload as the stageId, and
 * returns them as an ArrayList of QuestioneDto. A successful reply without a questionList key
 * still succeeds with an empty list; otherwise parseQuestions converts the array entry by entry.
 * The outcome is held in the inherited fields and the callback is notified from finally.
 */
package unnamed;

import com.zenvozo.wylx.bean.OptionDto;
import com.zenvozo.wylx.bean.QuestioneDto;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadStageQuestionsTask extends NetworkTask {

    public LoadStageQuestionsTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        // The payload must be a String; any other type throws ClassCastException before the try,
        // skipping the callback.
        String stageId = (String) payload;
        loadStageQuestions(stageId);
    }

    private void loadStageQuestions(String stageId) {
        try {
            JSONObject jsonObject = buildParams();
            jsonObject.put("method", "L104");
            jsonObject.put("stageId", stageId);

            String jsonData = String.format("params=%s", jsonObject.toString());
            HttpResult result = HttpDataService.postAppService(jsonData);
            if (result != null && result.getBody() != null) {
                String json = new String(result.getBody());
                JSONObject object = new JSONObject(json);
                // optInt yields 0 when success is missing, which counts as failure.
                if (object.optInt("success") == 0) {
                    success = false;
                    code = object.optInt("errorcode");
                    message = object.optString("message");
                    this.result = message;
                } else {
                    success = true;
                    // Only the presence of the key is checked here; an empty array also parses to
                    // an empty list.
                    if (object.has("questionList")) {
                        JSONArray jsonArray = object.optJSONArray("questionList");
                        this.result = parseQuestions(stageId, jsonArray);
                    } else {
                        this.result = new ArrayList<QuestioneDto>();
                    }
                }
            } else {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException is caught before IOException, its superclass; each local
            // failure sets code -1 and prints the trace.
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

    /**
     * Returns a plain list with no total, page count or score rule, unlike the paged and exam
     * tasks.
     */
    private ArrayList<QuestioneDto> parseQuestions(
            String localType, JSONArray questionArray) throws JSONException {
        ArrayList<QuestioneDto> questions = new ArrayList<QuestioneDto>();
        int length = questionArray.length();
        for (int i = 0; i < length; i++) {
            QuestioneDto questioneDto = new QuestioneDto();
            JSONObject question = questionArray.getJSONObject(i);
            // The stage id is stored as localType on each question.
            questioneDto.localType = localType;
            questioneDto.analyse = question.optString("analyse");
            questioneDto.answers = question.optString("answers");
            questioneDto.businesstype = question.optString("businesstype");
            questioneDto.chapter = question.optString("chapter");
            questioneDto.id = question.optString("id");
            questioneDto.imgurl = question.optString("imgurl");
            questioneDto.question = question.optString("question");
            questioneDto.type = question.optInt("type");

            // A question with no option array throws JSONException, so the list reports failure.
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

            questions.add(questioneDto);
        }
        return questions;
    }

}
