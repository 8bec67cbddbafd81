/*
 * Sends the user's profile fields to the server as method S006 and reports only whether the save
 * worked. run casts the payload to ProfileRequest. saveProfile posts name, city, phone, province
 * and the ID number, sets the inherited success, code and message fields, and notifies the
 * callback from a finally block.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile submit.
 */
public class ProfileSubmitTask extends NetworkTask {

    public ProfileSubmitTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    public void run() {
        // The payload must be a ProfileRequest. Any other type throws ClassCastException here,
        // before any request is built or the callback is called.
        final ProfileRequest request = (ProfileRequest) payload;
        saveProfile(request);
    }

    public static class ProfileRequest {
        public String name;
        public String idNumber;
        public String phone;
        public String province;
        public String city;
        public String unused;
    }

    private void saveProfile(ProfileRequest request) {
        try
        {
            JSONObject params = buildParams();

            params.put("method", "S006");
            params.put("name", request.name);
            params.put("city", request.city);
            params.put("phone", request.phone);
            params.put("province", request.province);
            // The ID number goes out under the lowercase key "idnumber". A null field is left out
            // of the request, because put with a null value removes the key.
            params.put("idnumber", request.idNumber);

            String paramString = String.format("params=%s", params.toString());
            final HttpResult result = HttpDataService.postAppService(paramString);
            // code -1 marks a missing reply, separate from the server's errorcodes. The HTTP
            // status is kept in message as "server:" plus the status.
            if ( result == null || result.getBody() == null )
            {
                success = false;
                code = -1;
                message = String.format("server:%s", result == null ? null : result.getStatus());
            }
            else
            {
                JSONObject json = new JSONObject(new String(result.getBody()));
                // On a server error, the message is stored in both message and result. On success,
                // result stays untouched.
                if(json.optInt("success") == 0)
                {
                    success = false;
                    code = json.optInt("errorcode");
                    message = json.optString("message");
                    this.result = message;
                } else {
                    success = true;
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
            // Runs once per call on every path. Transport and parse failures are marked with
            // code set to -1.
            callback.onTaskDone(this);
        }
    }
}
