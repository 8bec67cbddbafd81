/*
 * Submits the outcome of a final test and reads back pass counts. run casts the payload to
 * EndTestRequest and passes it to submitEndTest. That method posts method T106, sets the inherited
 * success, code, message and result fields, and reports to the callback in a finally block. On
 * success, parseEndTest copies passNum, stipulatePassNum and passStatus into an EndTestDto that
 * becomes the result.
 */
package unnamed;

import com.zenvozo.wylx.bean.EndTestDto;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * End test submit.
 */
public class EndTestSubmitTask extends NetworkTask {
    public EndTestSubmitTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        final EndTestRequest request = (EndTestRequest) payload;
        submitEndTest(request);
    }

    /**
     * type must be non-null, because equals is called on it before any null check. Any value other
     * than "0" is sent under the key "type". The other fields are put as given, and put drops a
     * key whose value is null.
     */
    public static class EndTestRequest {
        public String score;
        public String result;
        public String ruleId;
        public String registryId;
        public String itemId;
        // not sent when "0"
        public String type;
    }

    private void submitEndTest(EndTestRequest request) {
        try
        {
            JSONObject params = buildParams();

            params.put("method", "T106");
            params.put("result", request.result);
            params.put("ruleId", request.ruleId);
            params.put("registryId", request.registryId);
            params.put("score", request.score);
            if(!request.type.equals("0")) {
                params.put("type", request.type);
            }
            params.put("itemId", request.itemId);

            String paramString = String.format("params=%s", params.toString());
            final HttpResult result = HttpDataService.postAppService(paramString);
            // With no reply body, code is -1 and message reads "server:" followed by the HTTP
            // status, or "server:null" when there was no result at all.
            if ( result == null || result.getBody() == null )
            {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
            else
            {
                // A body that is not a JSON object makes this constructor throw JSONException,
                // which is handled below with code -1.
                JSONObject json = new JSONObject(new String(result.getBody()));
                // A missing "success" counts as failure. The message is stored in both message and
                // result, so the callback can show it.
                if(json.optInt("success") == 0)
                {
                    success = false;
                    code = json.optInt("errorcode");
                    message = json.optString("message");
                    this.result = message;
                } else {
                    success = true;
                    this.result = parseEndTest(json);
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
            // Runs once whatever the outcome. On failures caught here, result is left unset and
            // code is -1.
            callback.onTaskDone(this);
        }
    }

    /**
     * optInt and optString give 0 and an empty string for missing keys, so an incomplete reply
     * still yields an EndTestDto rather than an error.
     */
    private EndTestDto parseEndTest(JSONObject json) {
        EndTestDto e = new EndTestDto();
        e.setPassNum(json.optInt("passNum"));
        e.setStipulatePassNum(json.optInt("stipulatePassNum"));
        e.setPassStatus(json.optString("passStatus"));
        return e;
    }
}
