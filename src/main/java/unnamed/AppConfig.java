package unnamed;

import com.zenvozo.wylx.BootApp;
import com.zenvozo.wylx.bean.RuleDto;
import com.zenvozo.wylx.bean.StudentInfo;

/**
 * Session state shared by screens and tasks, and the codes tasks are tagged with in requestCode.
 */
public class AppConfig {

    /**
     * Sent as token with every request; null while logged out.
     */
    public static String token;
    public static StudentInfo studentInfo;
    /**
     * The training rule of the logged-in registration.
     */
    public static RuleDto rule;

    // Handlers use 0-3 for their own messages, so task codes start at 100.
    public static final int MSG_SIGN_IN = 100;
    public static final int MSG_SIGN_OUT = 101;
    public static final int MSG_VERIFY_CODE = 102;
    public static final int MSG_IMAGE_LOAD = 103;
    public static final int CHECK_UPDATE = 104;
    public static final int diagnosisRequestCode = 105;
    public static final int ACTIVATE = 106;
    public static final int UPLOAD_FACE = 107;
    public static final int STUDENT_LOGIN = 108;
    public static final int LOGIN = 109;
    public static final int QUERY_REG_LIST = 110;
    public static final int SUBMIT_FEEDBACK = 111;
    public static final int FIND_PASSWORD = 112;
    public static final int UPDATE_NAME = 113;
    public static final int REQUEST_TRAIN_DETAIL = 114;
    public static final int REQUEST_TRAIN_RECORDS = 115;
    public static final int REQUEST_TRAIN_RECORD_DETAIL = 116;
    public static final int MSG_STAGE_QUESTIONS = 117;
    public static final int coursesWhat = 118;
    public static final int stageWhat = 119;
    public static final int TASK_SYSTEM_HELP = 120;
    public static final int MSG_AD = 121;
    public static final int MSG_LOGIN_TIPS = 122;
    public static final int MSG_RULE = 123;
    public static final int MSG_STAGE_LIST = 124;
    public static final int MSG_STUDY_STATE = 125;
    public static final int MSG_FEEDBACK = 126;
    public static final int REQ_MODIFY_PWD = 127;
    public static final int REQ_ONLINE_SIGNUP = 128;
    public static final int TASK_CHECK_UPDATE = 129;
    public static final int TASK_STUDENT_LOGIN = 130;
    public static final int TASK_PAGED_QUESTIONS = 131;
    public static final int TASK_GETTYPE_TOPIC = 132;
    public static final int TASK_FAV = 133;
    public static final int TASK_WRONG = 134;
    public static final int TASK_GETTYPE_TOPIC_CACHE = 135;
    public static final int TASK_GET_PAPER = 136;
    public static final int TASK_GET_PAPER_NEXT = 137;
    public static final int TASK_SUBMIT_SCORE = 138;
    public static final int MSG_QUESTIONS = 139;
    public static final int MSG_PRACTICE_QUESTIONS = 140;
    /**
     * Each code must stay unique, since tasks are told apart only by this value. A new code takes
     * the next free number, here 142.
     */
    public static final int QUERY_PROGRESS = 141;

    /**
     * The app's folder on external storage, without a trailing separator.
     */
    public static String getRootDir() {
        // Resolved on every call, so it follows the storage path DeviceUtil picks at that time.
        // Callers create the folder themselves, as CameraActivity does with mkdirs.
        return DeviceUtil.getStoragePath(BootApp.getAppContext(), "/wylx");
    }
}
