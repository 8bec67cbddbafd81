/*
 * Base for background network requests: a subclass's run() fills the result fields, and execute()
 * hands the task to the shared TaskExecutor pool. buildParams supplies the fields common to each
 * request.
 */
package unnamed;

import com.zenvozo.wylx.BootApp;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkTask implements Runnable {

    /**
     * 网络返回数据
     */
    public Object payload = null;

    /**
     * 列表的总条数（考勤记录任务填写）
     */
    public int totalCount;

    /**
     * 请求的编码：调用方填写，回调时作为消息的 what
     */
    public int requestCode = -1;

    /**
     * 结果
     */
    public Object result = null;

    /**
     * 提示信息：服务器消息，或无响应时的 "server:状态码"
     */
    public String message;

    public TaskCallback callback = null;
    public boolean success = false;
    /**
     * 结果编码：失败时为服务器错误码，本地失败为 -1
     */
    public int code = 0;

    /**
     * The callback must not be null: every task reports to it when it ends.
     */
    public NetworkTask(TaskCallback cb) {
        this.callback = cb;
    }

    public void execute() {
        // Runs later on a pool thread, and may be dropped if the pool is saturated.
        TaskExecutor.getInstance().submit(this);
    }

    /**
     * 公共参数
     */
    protected JSONObject buildParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("version", AppInfo.getVersion());
        // Falls back to BootApp.getImei() while DeviceInfo.imei is unset.
        params.put("imei", DeviceInfo.imei == null ? BootApp.getImei() : DeviceInfo.imei);
        params.put("token", AppConfig.token);
        return params;
    }
}
