/*
 * Requests one page of attendance entries for a registration and turns the reply into a list of
 * TrainDetailDto objects plus a total count. run casts the inherited payload to AttendanceRequest,
 * so the payload must hold that type before the task runs. fetchAttendance builds the parameters
 * and posts them. It records the outcome in the inherited success, code, message, result and
 * totalCount fields, then hands the task to the callback from a finally block. parseAttendance
 * maps each array entry field by field.
 */
package unnamed;

import com.zenvozo.wylx.bean.TrainDetailDto;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendance record fetch.
 */
public class AttendanceTask extends NetworkTask {

    public AttendanceTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        final AttendanceRequest request = (AttendanceRequest) payload;
        fetchAttendance(request);
    }

    /**
     * Paging numbers are sent as decimal strings, so pageNo 2 and pageSize 20 go out as "2" and
     * "20". status and stage are optional and are left out of the request when null.
     */
    public static class AttendanceRequest {
        public String registerId;
        public String status;
        public String stage;
        public int pageNo;
        public int pageSize;
    }

    private void fetchAttendance(AttendanceRequest request) {
        try
        {
            JSONObject params = buildParams();

            params.put("method", "S003");
            params.put("registerId", request.registerId);
            params.put("pageNo", request.pageNo + "");
            params.put("pageSize", request.pageSize + "");
            if(request.status != null) params.put("status", request.status);
            if(request.stage != null) params.put("stage", request.stage);

            String paramString = String.format("params=%s", params.toString());
            final HttpResult result = HttpDataService.postAppService(paramString);
            // A null result or a missing body means there is no usable reply. code -1 marks it,
            // and message reads "server:" plus the HTTP status, or "server:null" when no result
            // object came back.
            if ( result == null || result.getBody() == null )
            {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
            else
            {
                JSONObject json = new JSONObject(new String(result.getBody()));
                // optInt gives 0 when "success" is absent or not a number, so such replies fall
                // into the failure branch.
                if(json.optInt("success") == 0)
                {
                    success = false;
                    code = json.optInt("errorcode");
                    message = json.optString("message");
                    this.result = message;
                } else {
                    success = true;
                    JSONArray attendance = json.optJSONArray("attendanceList");
                    this.result = parseAttendance(attendance);
                    // totalCount is required. If it is absent, getInt throws JSONException, and
                    // that path sets success back to false and code to -1, even though result
                    // was already assigned.
                    this.totalCount = json.getInt("totalCount");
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
     * A null array gives an empty list rather than null. Absent keys become empty strings through
     * optString. An entry that is not a JSON object makes getJSONObject throw, and the caller
     * turns that into a failure with code -1.
     */
    private ArrayList<TrainDetailDto> parseAttendance(JSONArray array) throws JSONException {
        ArrayList<TrainDetailDto> result = new ArrayList<>();
        if(array == null) {
            return result;
        }
        int total = array.length();
        for(int i=0; i<total; i++) {
            TrainDetailDto t = new TrainDetailDto();
            JSONObject a = array.getJSONObject(i);

            t.belongClass = a.optString("belongClass");
            t.belongStage = a.optString("belongStage");
            t.classHour = a.optString("classHour");
            t.signInTime = a.optString("signInTime");
            t.signOutTime = a.optString("signOutTime");
            t.result = a.optString("result");
            t.status = a.optString("status");


            result.add(t);
        }
        return result;
    }

}
