/*
 * Loads one learning stage with its coursewares for a registration, stage and rule id. run casts
 * payload to StageRequest, and loadStage posts the buildParams JSON with a method code and the
 * three ids. On success the reply's "stage" object is mapped by parseStage into a StageDto,
 * including each entry of its "list" array with handouts and videos. On failure the server message
 * goes into result. The finally block passes the task to the callback.
 */
package unnamed;

import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.HandoutDto;
import com.zenvozo.wylx.bean.StageDto;
import com.zenvozo.wylx.bean.VideoDto;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StageLoadTask extends NetworkTask {
	public static class StageRequest {
		public String registerId, stageId, ruleId;
	}

	public StageLoadTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	public void run() {
		// payload must be a StageRequest holding all three ids.
		loadStage((StageRequest) payload);
	}

	private void loadStage(StageRequest request) {
		try {
			JSONObject params = buildParams();
			params.put("method", "L102");
			params.put("registerId", request.registerId);
			params.put("stageId", request.stageId);
			params.put("ruleId", request.ruleId);
			// A null result or body skips JSON parsing and takes the "server:<status>" branch
			// below.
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
					// On failure only result holds the message; message is left untouched here.
					this.result = object.optString("message");
				} else {
					// 成功
					this.success = true;
					// parseStage needs a non-null object; optJSONObject returns null when "stage"
					// is missing or not an object.
					this.result = parseStage(object.optJSONObject("stage"));
				}
			} else {
				this.success = false;
				this.code = -1;
				// message carries the HTTP status text, for example "server:500".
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
	 * 解析某一阶段数据
	 * 
	 * @throws JSONException
	 */
	private StageDto parseStage(JSONObject data) throws JSONException {
		// Copies the stage's own fields first, then appends one CoursewareDto per "list" element
		// to dto.courses; JSONException from any nested element ends the whole parse.
		StageDto dto = new StageDto();
		dto.available = data.optString("available");
		dto.businessStageId = data.optString("businessStageId");
		dto.canTest = data.optString("canTest");
		dto.id = data.optString("id");
		dto.learningOrder = data.optString("learningOrder");
		dto.msg = data.optString("msg");
		dto.name = data.optString("name");
		// period, finishedPeriod and remainPeriod are ints that default to 0 when absent.
		dto.period = data.optInt("period");
		dto.finishedPeriod = data.optInt("finishedPeriod");
		dto.remainPeriod = data.optInt("remainPeriod");
		dto.stageTestTempId = data.optString("stageTestTempId");
		dto.state = data.optString("state");
		dto.testResult = data.optString("testResult");
		dto.needStageTest = data.optString("needStageTest");
		JSONArray list = data.optJSONArray("list");
		// A stage without a "list" array has no coursewares.
		for (int i = 0; list != null && i < list.length(); i++) {
			CoursewareDto course = new CoursewareDto();
			// A list element that is not an object throws here, abandoning the stage.
			JSONObject obj = list.getJSONObject(i);
			course.id = obj.optString("id");
			course.canTest = obj.optString("canTest");
			course.feeStats = obj.optString("feeStats");
			// gainPeriod falls back to "0" for each courseware, unlike the other string fields.
			course.gainPeriod = obj.optString("gainPeriod", "0");
			course.learnedTime = obj.optString("learnedTime");
			course.remainHours = obj.optInt("remainHours");
			course.name = obj.optString("name");
			course.netUrl = obj.optString("netUrl");
			course.period = obj.optString("period");
			// Coursewares in the list use the lower-case key "picurl".
			course.picUrl = obj.optString("picurl");
			course.resType = obj.optInt("resType");
			course.state = obj.optString("state");
			course.testResult = obj.optString("testResult");
			course.totalTime = obj.optString("totalTime");
			course.canStudy = obj.optString("canStudy");
			course.currentVideo = obj.optString("currentVideo");
			course.mainVideo = obj.optString("mainVideo");
			course.videoTime = obj.optString("videoTime");
			course.videoName = obj.optString("videoName");

			if (obj.has("handouts")) {
				// 课件下载
				course.handouts = new ArrayList<HandoutDto>();
				// getJSONArray throws when "handouts" holds anything but an array.
				JSONArray handouts = obj.getJSONArray("handouts");
				for (int j = 0; j < handouts.length(); j++) {
					HandoutDto d = new HandoutDto();
					JSONObject item = handouts.getJSONObject(j);
					d.id = item.optString("id");
					d.url = item.optString("url");
					course.handouts.add(d);
				}
			}
			if (obj.has("videos")) {
				// 视频播放列表
				course.videos = new ArrayList<VideoDto>();
				// The same applies to "videos"; each item must also be an object.
				JSONArray videos = obj.getJSONArray("videos");
				for (int j = 0; j < videos.length(); j++) {
					VideoDto d = new VideoDto();
					JSONObject item = videos.getJSONObject(j);
					d.id = item.optString("id");
					d.url = item.optString("url");
					d.name = item.optString("name");
					d.showTime = item.optString("showTime");
					course.videos.add(d);
				}
			}
			// parseStage never assigns dto.courses, so StageDto must already provide a list here.
			dto.courses.add(course);
		}
		return dto;
	}

}
