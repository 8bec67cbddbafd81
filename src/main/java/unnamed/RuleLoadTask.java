/*
 * Loads a student's state under one rule: the current study status and the current course. run
 * casts payload to RuleRequest, and loadRule posts the buildParams JSON with a method code,
 * registration id and rule id. On success the whole reply object, not a nested key, is mapped by
 * parseRule into a RuleDto stored as result. On failure errorcode and message are copied, and the
 * finally block notifies the callback.
 */
package unnamed;

import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.CurStudyStateDto;
import com.zenvozo.wylx.bean.HandoutDto;
import com.zenvozo.wylx.bean.RuleDto;
import com.zenvozo.wylx.bean.VideoDto;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleLoadTask extends NetworkTask {
	public static class RuleRequest {
		public String registerId, ruleId;
	}

	public RuleLoadTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	public void run() {
		// payload must be a RuleRequest carrying both ids.
		loadRule((RuleRequest) payload);
	}

	private void loadRule(RuleRequest request) {
		try {
			JSONObject params = buildParams();
			params.put("method", "L105");
			params.put("registerId", request.registerId);
			params.put("ruleId", request.ruleId);
			HttpResult result = HttpDataService.postAppService(String.format("params=%s", params.toString()));
			if (result != null && result.getBody() != null) {
				byte[] data = result.getBody();
				String json = new String(data);
				JSONObject object = new JSONObject(json);
				int success = object.optInt("success");
				if (success == 0) {
					// 失败
					this.success = false;
					this.code = object.optInt("errorcode");
					// On failure the message is stored only in message; result stays as it was.
					this.message = object.optString("message");
				} else {
					// 成功
					this.success = true;
					// parseRule receives the top-level reply, so "learnstageId", "stuStatus" and
					// "courseDto" are read from the same object as "success".
					this.result = parseRule(object);
				}
			} else {
				this.success = false;
				this.code = -1;
				// message becomes "server:<status>" when there is no body.
				this.message = String.format("server:%s", result == null ? null : result.getStatus());
			}
		} catch (ClientProtocolException e) {
			this.success = false;
			this.code = -1;
			e.printStackTrace();
		} catch (IOException e) {
			this.success = false;
			this.code = -1;
			e.printStackTrace();
		} catch (ApiException e) {
			this.success = false;
			this.code = -1;
			e.printStackTrace();
		} catch (JSONException e) {
			this.success = false;
			this.code = -1;
			e.printStackTrace();
		} finally {
			callback.onTaskDone(this);
		}
	}

	/**
	 * Nested objects are built only when their keys hold JSON objects, so curStudyStateDto and
	 * course stay unassigned otherwise; JSONException can only come from the handouts and videos
	 * arrays.
	 */
	private RuleDto parseRule(JSONObject json) throws JSONException {
		RuleDto dto = new RuleDto();
		// Reads "learnstageId" as an int, giving 0 when it is missing or not numeric.
		dto.learnStatgeId = json.optInt("learnstageId");
		JSONObject stuStatus = json.optJSONObject("stuStatus");
		if (stuStatus != null) {
			dto.curStudyStateDto = new CurStudyStateDto();
			dto.curStudyStateDto.gainPeriod = stuStatus.optString("gainPeriod");
			dto.curStudyStateDto.lastStudyCId = stuStatus.optString("lastStudyCId");
			dto.curStudyStateDto.lastStudyCourse = stuStatus.optString("lastStudyCourse");
			dto.curStudyStateDto.name = stuStatus.optString("name");
			dto.curStudyStateDto.stage = stuStatus.optString("stage");
			dto.curStudyStateDto.stageId = stuStatus.optString("stageId");
			dto.curStudyStateDto.studyTime = stuStatus.optString("studyTime");
			dto.curStudyStateDto.needGradeTest = stuStatus.optString("needGradeTest");
			// finishGainPeriod is read as an int; the other status fields are strings defaulting
			// to empty.
			dto.curStudyStateDto.finishGainPeriod = stuStatus.optInt("finishGainPeriod");
		}
		JSONObject courseDto = json.optJSONObject("courseDto");
		if (courseDto != null) {
			dto.course = new CoursewareDto();
			dto.course.id = courseDto.optString("id");
			dto.course.canTest = courseDto.optString("canTest");
			dto.course.feeStats = courseDto.optString("feeStats");
			// No "0" fallback here, so a missing gainPeriod gives the empty string.
			dto.course.gainPeriod = courseDto.optString("gainPeriod");
			dto.course.learnedTime = courseDto.optString("learnedTime");
			dto.course.name = courseDto.optString("name");
			dto.course.netUrl = courseDto.optString("netUrl");
			dto.course.period = courseDto.optString("period");
			// This object uses the camel-case key "picUrl".
			dto.course.picUrl = courseDto.optString("picUrl");
			// resType is an int and defaults to 0 when absent.
			dto.course.resType = courseDto.optInt("resType");
			dto.course.state = courseDto.optString("state");
			dto.course.canStudy = courseDto.optString("canStudy");
			dto.course.testResult = courseDto.optString("testResult");
			// totalTime and currentVideo are filled from this object as well.
			dto.course.totalTime = courseDto.optString("totalTime");
			dto.course.currentVideo = courseDto.optString("currentVideo");
			dto.course.mainVideo = courseDto.optString("mainVideo");
			dto.course.videoName = courseDto.optString("videoName");
			dto.course.videoTime = courseDto.optString("videoTime");
			if (courseDto.has("handouts")) {
				// 课件下载
				dto.course.handouts = new ArrayList<HandoutDto>();
				// getJSONArray throws if "handouts" exists but is not an array, for example JSON
				// null, and loadRule then reports code -1.
				JSONArray handouts = courseDto.getJSONArray("handouts");
				for (int j = 0; j < handouts.length(); j++) {
					HandoutDto d = new HandoutDto();
					JSONObject item = handouts.getJSONObject(j);
					d.id = item.optString("id");
					d.url = item.optString("url");
					dto.course.handouts.add(d);
				}
			}
			if (courseDto.has("videos")) {
				// 视频播放列表
				dto.course.videos = new ArrayList<VideoDto>();
				// Same rule for "videos": a non-array value aborts parsing through JSONException.
				JSONArray videos = courseDto.getJSONArray("videos");
				for (int j = 0; j < videos.length(); j++) {
					VideoDto d = new VideoDto();
					// Each video item must be a JSON object, or getJSONObject throws and the whole
					// rule load fails.
					JSONObject item = videos.getJSONObject(j);
					d.id = item.optString("id");
					d.url = item.optString("url");
					d.name = item.optString("name");
					d.showTime = item.optString("showTime");
					dto.course.videos.add(d);
				}
			}
		}
		return dto;
	}
}
