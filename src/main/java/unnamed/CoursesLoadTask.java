/*
 * Fetches the course list for one stage id and leaves the outcome on the task's inherited fields
 * for the callback. run casts payload to a String and passes it to loadCourses. loadCourses adds a
 * method code and the stage id to the JSON from buildParams and posts it as one "params=<json>"
 * string. The reply's "success" flag selects one of two branches: copy errorcode and the server
 * message, or turn "courseList" into CoursewareDto objects through parseCourses. The finally block
 * calls callback.onTaskDone(this) after success, failure or a caught exception, so the callback
 * reads success, code and result from the task.
 */
package unnamed;

import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.HandoutDto;
import com.zenvozo.wylx.bean.VideoDto;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesLoadTask extends NetworkTask {

	public CoursesLoadTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	public void run() {
		// payload must be a String stage id; any other type fails this cast before the request is
		// built, so loadCourses never runs and no callback is made.
		loadCourses((String) payload);
	}

	private void loadCourses(String stageId) {
		try {
			JSONObject params = buildParams();
			params.put("method", "A006");
			params.put("stageId", stageId);
			// The JSON text is embedded directly after "params=" with no URL encoding applied
			// here.
			HttpResult result = HttpDataService.postAppService(String.format("params=%s", params.toString()));
			if (result != null && result.getBody() != null) {
				byte[] data = result.getBody();
				// new String(byte[]) decodes with the platform default charset.
				String json = new String(data);
				JSONObject object = new JSONObject(json);
				// optInt yields 0 when "success" is missing or not numeric, so a reply without the
				// flag takes the failure branch.
				int success = object.optInt("success");
				if (success == 0) {
					// 失败
					this.success = false;
					this.code = object.optInt("errorcode");
					// In this task the server message goes into result; message stays as it was.
					this.result = object.optString("message");
				} else {
					// 成功
					this.success = true;
					// Any JSONException from parseCourses is caught below and reported as a
					// failure with code -1.
					this.result = parseCourses(object.optJSONArray("courseList"));
				}
			} else {
				this.success = false;
				this.code = -1;
				// message takes the form "server:<status>".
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
			// Because this sits in finally, the callback is called once per loadCourses call,
			// whichever branch or catch ran.
			callback.onTaskDone(this);
		}
	}

	/**
	 * 解析课程
	 * 
	 * @throws JSONException
	 */
	private ArrayList<CoursewareDto> parseCourses(JSONArray array) throws JSONException {
		ArrayList<CoursewareDto> list = new ArrayList<CoursewareDto>();
		// A "courseList" key that is missing reaches this method as null and gives an empty list.
		int total = array == null ? 0 : array.length();
		for (int i = 0; i < total; i++) {
			CoursewareDto dto = new CoursewareDto();
			// getJSONObject throws if an element is not an object, which abandons the whole list
			// and ends in the JSONException catch.
			JSONObject obj = array.getJSONObject(i);
			dto.canStudy = obj.optString("canStudy");
			dto.canTest = obj.optString("canTest");
			dto.feeStats = obj.optString("feeStats");
			// gainPeriod falls back to "0" when absent, while the other optString reads fall back
			// to the empty string.
			dto.gainPeriod = obj.optString("gainPeriod", "0");
			dto.id = obj.optString("id");
			dto.learnedTime = obj.optString("learnedTime");
			dto.mainVideo = obj.optString("mainVideo");
			dto.name = obj.optString("name");
			dto.netUrl = obj.optString("netUrl");
			dto.period = obj.optString("period");
			// The key read here is lower-case "picurl".
			dto.picUrl = obj.optString("picurl");
			dto.remainHours = obj.optInt("remainHours");
			dto.resType = obj.optInt("resType");
			dto.state = obj.optString("state");
			dto.testResult = obj.optString("testResult");
			dto.videoName = obj.optString("videoName");
			dto.videoTime = obj.optString("videoTime");

			// When "handouts" or "videos" is absent the matching field is not assigned;
			// getJSONArray throws if the key holds something other than an array.
			if (obj.has("handouts")) {
				// 课件下载
				dto.handouts = new ArrayList<HandoutDto>();
				JSONArray handouts = obj.getJSONArray("handouts");
				for (int j = 0; j < handouts.length(); j++) {
					HandoutDto d = new HandoutDto();
					JSONObject item = handouts.getJSONObject(j);
					d.id = item.optString("id");
					d.url = item.optString("url");
					dto.handouts.add(d);
				}
			}
			if (obj.has("videos")) {
				// 视频播放列表
				dto.videos = new ArrayList<VideoDto>();
				JSONArray videos = obj.getJSONArray("videos");
				for (int j = 0; j < videos.length(); j++) {
					VideoDto d = new VideoDto();
					JSONObject item = videos.getJSONObject(j);
					d.id = item.optString("id");
					d.url = item.optString("url");
					d.name = item.optString("name");
					d.showTime = item.optString("showTime");
					dto.videos.add(d);
				}
			}
			list.add(dto);
		}
		return list;
	}

}
