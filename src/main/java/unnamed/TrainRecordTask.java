/*
 * Fetches training record details for a student and exam using method S005 and returns them as a
 * list of TrainRecordDetailDto. run casts the payload to TrainRecordRequest. fetchTrainRecord
 * sends studentcode, examcode and traintype, records the outcome in the inherited success, code,
 * message and result fields, and calls back in a finally block. parseTrainRecords reads the
 * detailList array entry by entry.
 */
package unnamed;

import com.zenvozo.wylx.bean.TrainRecordDetailDto;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Record fetch.
 */
public class TrainRecordTask extends NetworkTask {

    public TrainRecordTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        final TrainRecordRequest request = (TrainRecordRequest) payload;
        fetchTrainRecord(request);
    }

    /**
     * The camel-case fields go out under lowercase keys, such as studentCode as "studentcode". A
     * null field is left out, because put removes a key whose value is null.
     */
    public static class TrainRecordRequest {
        public String studentCode;
        public String examCode;
        public String trainType;
    }

    private void fetchTrainRecord(TrainRecordRequest request) {
        try
        {
            JSONObject params = buildParams();

            params.put("method", "S005");
            params.put("studentcode", request.studentCode);
            params.put("examcode", request.examCode);
            params.put("traintype", request.trainType);

            String paramString = String.format("params=%s", params.toString());
            final HttpResult result = HttpDataService.postAppService(paramString);
            // No result or no body sets code -1 and message "server:" plus the status, or
            // "server:null" when postAppService returned null.
            if ( result == null || result.getBody() == null )
            {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
            else
            {
                // A body that is not a JSON object makes this constructor throw JSONException,
                // which is caught below with code -1.
                JSONObject json = new JSONObject(new String(result.getBody()));
                // A missing "success" counts as failure. The errorcode goes into code, and the
                // message goes into message and result.
                if(json.optInt("success") == 0)
                {
                    success = false;
                    code = json.optInt("errorcode");
                    message = json.optString("message");
                    this.result = message;
                } else {
                    success = true;
                    JSONArray detailList = json.optJSONArray("detailList");
                    // A missing detailList still counts as success and gives an empty list. An
                    // entry that is not an object throws JSONException, which resets success to
                    // false with code -1 and leaves result unassigned.
                    this.result = parseTrainRecords(detailList);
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
            // Runs once per call on success and every caught failure. Transport and parse failures
            // leave code at -1.
            callback.onTaskDone(this);
        }
    }

    /**
     * As in the attendance parser, a missing array gives an empty list. Absent keys on entries
     * become empty strings.
     */
    private ArrayList<TrainRecordDetailDto> parseTrainRecords(JSONArray array) throws JSONException {
        ArrayList<TrainRecordDetailDto> result = new ArrayList<>();
        int total = array == null ? 0 : array.length();
        for(int i=0; i<total; i++) {
            TrainRecordDetailDto t = new TrainRecordDetailDto();
            JSONObject r = array.getJSONObject(i);
            t.examname = r.optString("examname");
            t.starttime = r.optString("starttime");
            t.endtime = r.optString("endtime");
            t.totaltime = r.optString("totaltime");
            result.add(t);
        }
        return result;
    }

}
