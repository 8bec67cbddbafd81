/*
 * Loads the list of stages for a given type string using method A005. run casts the payload
 * directly to String, so the caller passes the type itself rather than a request object.
 * loadStages posts the type, fills the inherited success, code and result fields, and calls back
 * in a finally block. parseStages turns each stageList entry into an IdNameDto with id, code and
 * name.
 */
package unnamed;

import com.zenvozo.wylx.bean.IdNameDto;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load available stage list for the given type.
 */
public class StageListTask extends NetworkTask {

    public StageListTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        final String request = (String) payload;
        loadStages(request);
    }

    private void loadStages(String type) {
        try
        {
            JSONObject params = buildParams();

            params.put("method", "A005");
            params.put("type", type);

            String paramString = String.format("params=%s", params.toString());
            final HttpResult result = HttpDataService.postAppService(paramString);
            // A null result or body sets code -1 and message "server:" plus the status. This is
            // the only path where this task sets message.
            if ( result == null || result.getBody() == null )
            {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
            else
            {
                JSONObject json = new JSONObject(new String(result.getBody()));
                // On failure, only result carries the message. message is not set on this path.
                if(json.optInt("success") == 0)
                {
                    success = false;
                    code = json.optInt("errorcode");
                    this.result = json.optString("message");
                } else {
                    success = true;

                    JSONArray stageList = json.optJSONArray("stageList");
                    ArrayList<IdNameDto> stages = parseStages(stageList);

                    this.result = stages;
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
        }
        catch (Exception e) {
            success = false;
            code = -1;
            e.printStackTrace();
        }
        finally {
            callback.onTaskDone(this);
        }
    }

    private ArrayList<IdNameDto> parseStages(JSONArray array) throws JSONException {
        ArrayList<IdNameDto> stages = new ArrayList<>();
        // A null array counts as zero entries and gives an empty list. Missing keys on an entry
        // become empty strings.
        int total = array == null ? 0 : array.length();
        for(int i=0; i<total; i++) {
            IdNameDto n = new IdNameDto();
            JSONObject s = array.getJSONObject(i);
            n.id = s.optString("id");
            n.code = s.optString("code");
            n.name = s.optString("name");
            stages.add(n);
        }
        return stages;
    }
}
