/*
 * Loads a study rule for a registration and builds a RuleDto tree from the reply. run casts the
 * payload to RuleRequest. fetchRule posts method L101 with registerId and ruleId, stores the
 * outcome in the inherited success, code, message and result fields, and calls back in a finally
 * block. parseRule reads the optional ruleDto, stageList, stuStatus, courseDto and totalLessonDto
 * parts independently, so any of them may be absent while the rest are still filled in.
 */
package unnamed;

import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.CurStudyStateDto;
import com.zenvozo.wylx.bean.HandoutDto;
import com.zenvozo.wylx.bean.IdNameDto;
import com.zenvozo.wylx.bean.RuleDto;
import com.zenvozo.wylx.bean.TotalLessonDto;
import com.zenvozo.wylx.bean.VideoDto;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rule fetch.
 */
public class RuleFetchTask extends NetworkTask {

    public RuleFetchTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        final RuleRequest request = (RuleRequest) payload;
        fetchRule(request);
    }

    public static class RuleRequest {
        public String registerId;
        public String ruleId;
    }

    private void fetchRule(RuleRequest request) {
        try
        {
            JSONObject params = buildParams();

            params.put("method", "L101");
            params.put("registerId", request.registerId);
            params.put("ruleId", request.ruleId);

            String paramString = String.format("params=%s", params.toString());
            final HttpResult result = HttpDataService.postAppService(paramString);
            // With no body, code is -1 and message carries the HTTP status as "server:<status>", so
            // callers can tell this apart from a server-side error.
            if ( result == null || result.getBody() == null )
            {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
            else
            {
                // A body that is not a JSON object makes the constructor throw JSONException,
                // which is handled below with code -1.
                JSONObject json = new JSONObject(new String(result.getBody()));
                // A missing "success" key reads as 0 and is treated as failure. The server's
                // errorcode goes into code, and its message goes into message.
                if(json.optInt("success") == 0)
                {
                    // result is not assigned on this path, so it keeps whatever it held before,
                    // and the server text is only in message.
                    success = false;
                    code = json.optInt("errorcode");
                    message = json.optString("message");
                } else {
                    success = true;
                    // If parseRule throws JSONException, the catch below resets success to false
                    // with code -1, and result stays unassigned because the assignment never
                    // completes.
                    this.result = parseRule(json);
                }
            }

        } catch (ClientProtocolException e) {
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
     * Each section is read with opt methods, so a missing or wrongly typed section is skipped
     * instead of failing. Only two kinds of call can throw: getJSONObject on stage, handout and
     * video entries, when an entry is not an object, and getJSONArray on handouts and videos, when
     * a present key is not an array.
     */
    private RuleDto parseRule(JSONObject json) throws JSONException {

        JSONObject ruleDto = json.optJSONObject("ruleDto");
        RuleDto rule = new RuleDto();

        // Without ruleDto, the RuleDto keeps its constructed values. singleinterval and studytype
        // are read as integers, so a missing or non-numeric value becomes 0. The other fields are
        // strings, empty when absent.
        if(ruleDto != null) {
            rule.autoVerify = ruleDto.optString("autoVerify");
            rule.autoVerifyInterval = ruleDto.optString("autoVerifyInterval");
            rule.autoVerifyStyle = ruleDto.optString("autoVerifyStyle");
            rule.counting = ruleDto.optString("counting");
            rule.courseStyle = ruleDto.optString("courseStyle");
            rule.everydayMaxHours = ruleDto.optString("everydayMaxHours");
            rule.graduateTestInterval = ruleDto.optString("graduateTestInterval");
            rule.homeworkStatus = ruleDto.optString("homeworkStatus");
            rule.minThreshold = ruleDto.optString("minThreshold");
            rule.mouseKeyboard = ruleDto.optString("mouseKeyboard");
            rule.ratio = ruleDto.optString("ratio");
            rule.singlecheck = ruleDto.optString("singlecheck");
            rule.singleinterval = ruleDto.optInt("singleinterval");
            rule.stageStyle = ruleDto.optString("stageStyle");
            rule.timeoutStyle = ruleDto.optString("timeoutStyle");
            rule.totalHoursStyle = ruleDto.optString("totalHoursStyle");
            rule.verifyNotPassStyle = ruleDto.optString("verifyNotPassStyle");
            rule.verifyTimes = ruleDto.optString("verifyTimes");
            rule.verifyValidTime = ruleDto.optString("verifyValidTime");
            rule.validationFailed = ruleDto.optString("validationFailed");
            rule.studystartlimit = ruleDto.optString("studystartlimit");
            rule.studyendlimit = ruleDto.optString("studyendlimit");
            rule.studytype = ruleDto.optInt("studytype");
        }

        JSONArray stages = json.optJSONArray("stageList");
        // The null test sits in the loop condition, so a missing stageList adds nothing. Entries
        // are appended to rule.stages in server order.
        for(int i=0; stages != null && i<stages.length(); i++) {
            JSONObject obj = stages.getJSONObject(i);
            IdNameDto stage = new IdNameDto();

            stage.id = obj.optString("id");
            stage.name = obj.optString("name");

            rule.stages.add(stage);
        }

        JSONObject stuStatus = json.optJSONObject("stuStatus");
        // curStudyStateDto is only replaced when stuStatus is present; otherwise it stays as the
        // RuleDto was constructed.
        if(stuStatus != null) {
            rule.curStudyStateDto = new CurStudyStateDto();
            rule.curStudyStateDto.gainPeriod = stuStatus.optString("gainPeriod");
            rule.curStudyStateDto.lastStudyCId = stuStatus.optString("lastStudyCId");
            rule.curStudyStateDto.lastStudyCourse = stuStatus.optString("lastStudyCourse");
            rule.curStudyStateDto.name = stuStatus.optString("name");
            rule.curStudyStateDto.stage = stuStatus.optString("stage");
            rule.curStudyStateDto.stageId = stuStatus.optString("stageId");
            rule.curStudyStateDto.studyTime = stuStatus.optString("studyTime");
        }

        JSONObject courseDto = json.optJSONObject("courseDto");
        if(courseDto != null) {
            rule.course = new CoursewareDto();
            // The course id is read from the key "Id" with a capital I, while stage, handout and
            // video entries use "id". resType is read as an integer and is 0 when missing.
            rule.course.id = courseDto.optString("Id");
            rule.course.canTest = courseDto.optString("canTest");
            rule.course.feeStats = courseDto.optString("feeStats");
            rule.course.gainPeriod = courseDto.optString("gainPeriod");
            rule.course.learnedTime = courseDto.optString("learnedTime");
            rule.course.name = courseDto.optString("name");
            rule.course.netUrl = courseDto.optString("netUrl");
            rule.course.period = courseDto.optString("period");
            rule.course.picUrl = courseDto.optString("picUrl");
            rule.course.resType = courseDto.optInt("resType");
            rule.course.state = courseDto.optString("state");
            rule.course.testResult = courseDto.optString("testResult");
            rule.course.totalTime = courseDto.optString("totalTime");

            // The handouts and videos lists are created only when their keys exist. A key that
            // exists with a non-array value makes getJSONArray throw, which turns the whole fetch
            // into a failure with code -1.
            if(courseDto.has("handouts")) {
                rule.course.handouts = new ArrayList<>();
                JSONArray handouts = courseDto.getJSONArray("handouts");
                for(int i=0; i<handouts.length(); i++) {
                    HandoutDto hd = new HandoutDto();

                    JSONObject obj = handouts.getJSONObject(i);

                    hd.id = obj.optString("id");
                    hd.url = obj.optString("url");

                    rule.course.handouts.add(hd);
                }
            }

            if(courseDto.has("videos")) {
                rule.course.videos = new ArrayList<>();
                JSONArray videos = courseDto.getJSONArray("videos");
                for(int i=0; i<videos.length(); i++) {
                    VideoDto v = new VideoDto();

                    JSONObject obj = videos.getJSONObject(i);
                    v.id = obj.optString("id");
                    v.url = obj.optString("url");
                    v.name = obj.optString("name");
                    v.showTime = obj.optString("showTime");

                    rule.course.videos.add(v);
                }
            }
        }

        JSONObject totalLessonDto = json.optJSONObject("totalLessonDto");
        if(totalLessonDto != null) {
            rule.lesson = new TotalLessonDto();
            // canTest is read as a boolean here, unlike the string canTest of the course.
            // optBoolean gives false when the key is missing, and totalPeriod gives 0.
            rule.lesson.setCanTest(totalLessonDto.optBoolean("canTest"));
            rule.lesson.setState(totalLessonDto.optString("state"));
            rule.lesson.setTestResult(totalLessonDto.optString("testResult"));
            rule.lesson.setTotalPeriod(totalLessonDto.optInt("totalPeriod"));
        }

        return rule;
    }
}
