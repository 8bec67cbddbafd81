/*
 * Fetches training records for a registration. The inherited payload supplies
 * TrainRecordRequestParams, a JSON request with method S004 is posted, and the reply sets the
 * inherited success, code, message and result fields before the callback always receives the task.
 * On success, result is one TrainRecordDto acting as a container whose km01, km02 and km03 lists
 * are filled from the train1, train2 and train3 arrays.
 */
package unnamed;

import com.zenvozo.wylx.bean.TrainRecordDto;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainRecordListTask extends NetworkTask {

    public TrainRecordListTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        fetchTrainRecords((TrainRecordRequestParams) payload);
    }

    private void fetchTrainRecords(TrainRecordRequestParams requestParams) {
        try {
            JSONObject jsonObject = buildParams();
            jsonObject.put("method", "S004");
            // A null registerId removes the key from the request, as JSONObject.put with null
            // does.
            jsonObject.put("registerId", requestParams.registerId);
            HttpResult result = HttpDataService.postAppService(String.format("params=%s", jsonObject.toString()));
            if (result == null || result.getBody() == null) {
                success = false;
                code = -1;
                // No response gives server:null; a response without a body gives its status.
                message = String.format("server:%s", result == null ? null : result.getStatus());
            } else {
                JSONObject obj = new JSONObject(new String(result.getBody()));
                // A missing or non-numeric success field counts as 0, so the reply is treated as
                // refused.
                if (obj.optInt("success") == 0) {
                    success = false;
                    code = obj.optInt("errorcode");
                    message = obj.optString("message");
                    // On refusal, result holds the server's message string rather than a
                    // TrainRecordDto, so readers must check success before casting.
                    this.result = message;
                } else {
                    success = true;
                    // success is already true here; if parsing throws, the JSONException handler
                    // sets it back to false with code -1.
                    this.result = parseTrainRecords(obj);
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
            // Also reached from parseTrainRecords when an array element is not an object.
            success = false;
            code = -1;
            e.printStackTrace();
        } finally {
            // Runs on every path, so the callback is told exactly once per run.
            callback.onTaskDone(this);
        }
    }

    private TrainRecordDto parseTrainRecords(JSONObject obj) throws JSONException {
        TrainRecordDto trainRecords = new TrainRecordDto();
        // A missing or non-array train1 gives null, and the loop condition then skips it, leaving
        // km01Records as created.
        JSONArray array = obj.optJSONArray("train1");
        for (int i = 0; array != null && i < array.length(); i++) {
            TrainRecordDto record = new TrainRecordDto();
            JSONObject temp = array.getJSONObject(i);
            // Absent fields become empty strings instead of making the record fail.
            record.examcode = temp.optString("examcode");
            record.examname = temp.optString("examname");
            record.operatetime = temp.optString("operatetime");
            record.period = temp.optString("period");
            record.studentcode = temp.optString("studentcode");
            record.totaltime = temp.optString("totaltime");
            record.traintype = temp.optString("traintype");
            trainRecords.km01Records.add(record);
        }
        // The same steps repeat for train2 into km02Records and for train3 into km03Records; each
        // record is a separate TrainRecordDto used only for its fields.
        array = obj.optJSONArray("train2");
        for (int i = 0; array != null && i < array.length(); i++) {
            TrainRecordDto record = new TrainRecordDto();
            JSONObject temp = array.getJSONObject(i);
            record.examcode = temp.optString("examcode");
            record.examname = temp.optString("examname");
            record.operatetime = temp.optString("operatetime");
            record.period = temp.optString("period");
            record.studentcode = temp.optString("studentcode");
            record.totaltime = temp.optString("totaltime");
            record.traintype = temp.optString("traintype");
            trainRecords.km02Records.add(record);
        }
        array = obj.optJSONArray("train3");
        for (int i = 0; array != null && i < array.length(); i++) {
            TrainRecordDto record = new TrainRecordDto();
            JSONObject temp = array.getJSONObject(i);
            record.examcode = temp.optString("examcode");
            record.examname = temp.optString("examname");
            record.operatetime = temp.optString("operatetime");
            record.period = temp.optString("period");
            record.studentcode = temp.optString("studentcode");
            record.totaltime = temp.optString("totaltime");
            record.traintype = temp.optString("traintype");
            trainRecords.km03Records.add(record);
        }
        return trainRecords;
    }

    public static class TrainRecordRequestParams {
        public String registerId;
    }

}
