/*
 * Queries a person's registrations by id number and password. The inherited payload supplies
 * QueryParams, a JSON request with method S009 is posted, and the reply fills the inherited
 * success, code, message and result fields before the callback always receives the task. A
 * successful reply yields a list of RegDto, while a refused reply still yields a list of AreaDto.
 */
package unnamed;

import com.zenvozo.wylx.bean.AreaDto;
import com.zenvozo.wylx.bean.RegDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryRegTask extends NetworkTask {

    public QueryRegTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        queryRegistrations((QueryParams) payload);
    }

    private void queryRegistrations(QueryParams params) {
        try {
            JSONObject jsonObject = buildParams();
            // A null idNumber or password drops that key, since JSONObject.put with null removes
            // the mapping.
            jsonObject.put("method", "S009");
            jsonObject.put("idnumber", params.idNumber);
            jsonObject.put("password", params.password);
            // The JSON is sent as the params form value. This local result shadows the task's
            // field, which is why the outcome is stored through this.result.
            HttpResult result = HttpDataService.postAppService(String.format("params=%s", jsonObject.toString()));
            if (result == null || result.getBody() == null) {
                success = false;
                code = -1;
                // With no response the message reads server:null; with a response but no body, it
                // carries the status.
                message = String.format("server:%s", result == null ? null : result.getStatus());
            } else {
                JSONObject obj = new JSONObject(new String(result.getBody()));
                // optInt gives 0 for a missing or non-numeric success field, so such replies count
                // as refused.
                if (obj.optInt("success") == 0) {
                    success = false;
                    code = obj.optInt("errorcode");
                    message = obj.optString("message");
                    this.result = parseAreaList(obj);
                } else {
                    success = true;
                    this.result = parseRegList(obj);
                }
            }
        } catch (ClientProtocolException e) {
            // Each exception handler sets code to -1 but leaves message as it was.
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
            // Runs on every path, so the callback fires once per run whatever the outcome.
            callback.onTaskDone(this);
        }
    }

    private List<RegDto> parseRegList(JSONObject obj) {
        List<RegDto> regList = new ArrayList<RegDto>();
        String reg_list = obj.optString("regList");
        try {
            // A missing regList becomes an empty string, which JSONArray rejects, so the empty
            // list is returned.
            JSONArray list = new JSONArray(reg_list);
            if (list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    RegDto dto = new RegDto();
                    JSONObject tempObj = new JSONObject(list.getString(i));
                    // A missing field throws and stops the loop, but entries parsed before it stay
                    // in the list.
                    dto.setBusName(tempObj.getString("busName"));
                    dto.setBusOrg(tempObj.getString("busOrg"));
                    dto.setLearnstatus(tempObj.getString("learnstatus"));
                    dto.setRegistTime(tempObj.getString("registTime"));
                    dto.setStucode(tempObj.getString("stucode"));
                    regList.add(dto);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return regList;
    }

    private List<AreaDto> parseAreaList(JSONObject obj) {
        List<AreaDto> areaList = new ArrayList<AreaDto>();
        try {
            String area_list = obj.optString("areaList");
            if (area_list == null) {
                return areaList;
            }
            JSONArray list = new JSONArray(area_list);
            if (list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    AreaDto dto = new AreaDto();
                    JSONObject tempObj = new JSONObject(list.getString(i));
                    dto.setArea(tempObj.getString("area"));
                    dto.setName(tempObj.getString("name"));
                    areaList.add(dto);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return areaList;
    }

    public static class QueryParams {
        public String idNumber;
        public String password;
    }

}
