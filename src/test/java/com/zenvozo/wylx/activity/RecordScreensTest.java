/*
 * Robolectric tests of the record screens: the study-session list with its subject and status
 * filters, the per-subject training records and their detail screen, and the class diagnosis
 * screen. Before each test, Screens.login points LiveConfig at the StandInServer and stores the
 * logged-in student in AppConfig. After each test the session is cleared. Tests that add or remove
 * data in the server's shared store undo the change in a finally block, so later tests see the
 * seeded data unchanged. Expected texts follow from the seeded sessions and records.
 */
package com.zenvozo.wylx.activity;

import static com.zenvozo.wylx.activity.Screens.await;
import static com.zenvozo.wylx.activity.Screens.login;
import static com.zenvozo.wylx.activity.Screens.store;
import static com.zenvozo.wylx.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvozo.wylx.R;
import com.zenvozo.wylx.bean.ProgressDto;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig;
import unnamed.LiveConfig;
import unnamed.ProgressLoadTask;
import unnamed.TaskWaiter;

/**
 * The records of 赵六 (registration R1004): five seeded study sessions (科目一 40+30 min and 5 min
 * invalid, 科目二 60, 科目四 20) and one training record per subject.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    @After
    public void logOut() {
        Screens.logout();
    }

    @Before
    public void logIn() throws Exception {
        assertTrue(login("110101199404044567", "123456").success);
    }

    /**
     * A missing adapter gives -1 rather than 0, so waiting for a count never mistakes "not loaded
     * yet" for an empty list.
     */
    private static int listed(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void studyRecordsCountMinutesFilterAndPagePast50() throws Exception {
        // The list returned is the one the server answers from, so sessions appended here are
        // served at once and must be removed afterwards.
        JSONArray sessions = store().list("sessions");
        int seeded = sessions.length();
        // With the 5 seeded sessions, adding 55 gives 60 rows, more than 50, so the screen must
        // show records beyond the first 50.
        for (int i = 0; i < 55; i++) {
            sessions.put(new JSONObject().put("registerId", "R1004").put("courseId", "CW5").put("learnstageId", "102")
                    .put("stage", "2").put("seconds", 60).put("status", "2")
                    .put("signInTime", "2026-12-10 08:00:00").put("signOutTime", "2026-12-10 08:01:00"));
        }
        try {
            final TrainDetailActivity activity = Robolectric.buildActivity(TrainDetailActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.list_view);
            await(() -> listed(list) == 60);
            assertEquals("60条学习记录", text(activity, R.id.tv_count));
            // 210 minutes is the seeded 40+30+5+60+20 = 155 plus 55 added sessions of 60 seconds
            // each; the invalid 5 minutes are counted in this total.
            assertEquals("时长：210分钟", text(activity, R.id.tv_hasLearn));
            View row = list.getAdapter().getView(2, null, list);
            assertEquals("科目一-安全驾驶常识", text(row, R.id.item_name));
            assertEquals("无效学时\n5分钟", text(row, R.id.item_classhour));
            // Row 2 is the invalid session; passing its view back as convertView for row 0 checks
            // that the reused row does not keep a click listener, because performClick returns
            // false when none is set.
            View reused = list.getAdapter().getView(0, row, list);
            assertFalse(reused.findViewById(R.id.item_classhour).performClick());

            activity.findViewById(R.id.subject_filter).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_subject_layout).getVisibility());
            // Subject two leaves 56 rows: the 55 added sessions, whose stage is "2", plus the one
            // seeded subject-two session.
            activity.findViewById(R.id.tv_subject_filter_two).performClick();
            await(() -> "56条学习记录".equals(text(activity, R.id.tv_count)));
            assertEquals(56, listed(list));

            activity.findViewById(R.id.status_filter).performClick();
            // No invalid session is in subject two, so the count drops to 0 and the fail text
            // shows the empty-list message.
            activity.findViewById(R.id.tv_status_filter_invalid).performClick();
            await(() -> "0条学习记录".equals(text(activity, R.id.tv_count)));
            assertEquals("暂无学习记录", text(activity, R.id.fail_text));
        } finally {
            // Removing at index seeded until the length is back drops exactly the appended
            // entries, even when an assertion above failed.
            while (sessions.length() > seeded) {
                sessions.remove(seeded);
            }
        }
    }

    @Test
    public void studyRecordsRetryKeepsTheFilters() throws Exception {
        final TrainDetailActivity activity = Robolectric.buildActivity(TrainDetailActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        // Only the 5 seeded sessions exist here; the uploaded filter leaves 2 and adding subject
        // three leaves none.
        await(() -> listed(list) == 5);
        activity.findViewById(R.id.tv_status_filter_uploaded).performClick();
        await(() -> "2条学习记录".equals(text(activity, R.id.tv_count)));
        activity.findViewById(R.id.tv_subject_filter_three).performClick();
        await(() -> "暂无学习记录".equals(text(activity, R.id.fail_text)));

        String server = LiveConfig.serverUrl;
        // Port 0 binds a free port, and the socket closes when the try block ends, so the URL
        // points at a port with nothing listening and the next request fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            LiveConfig.serverUrl = "http://127.0.0.1:" + socket.getLocalPort();
        }
        // Changing the subject starts a new load. The first wait sees the empty message replaced,
        // the second waits for the list to be hidden, and the failure text is checked after both.
        activity.findViewById(R.id.tv_subject_filter_one).performClick();
        await(() -> !"暂无学习记录".equals(text(activity, R.id.fail_text)));
        await(() -> list.getVisibility() == View.GONE);
        assertEquals("学习记录加载失败,点击重试", text(activity, R.id.fail_text));

        // The working URL is restored before tapping retry; the retried load keeps the uploaded
        // and subject-one filters and so returns 1 row.
        LiveConfig.serverUrl = server;
        activity.findViewById(R.id.loading_fail).performClick();
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("1条学习记录", text(activity, R.id.tv_count));
        assertEquals("科目一-交通信号", text(list.getAdapter().getView(0, null, list), R.id.item_name));
    }

    @Test
    public void trainingRecordsShowSubjectsAndRowOpensItsDetails() throws Exception {
        final TrainRecordActivity activity = Robolectric.buildActivity(TrainRecordActivity.class).setup().get();
        // Each km list holds one ViewGroup whose children are the record rows; waiting for the
        // subject-two row ensures the records have been filled in.
        final ViewGroup km02 = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.km02_list)).getChildAt(0);
        await(() -> km02.getChildCount() == 1);
        ViewGroup km01 = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.km01_list)).getChildAt(0);
        assertEquals("理论培训", text(km01.getChildAt(0), R.id.item_name));
        assertEquals("额定学时:12小时", text(km01.getChildAt(0), R.id.item_period));
        assertEquals("完成学时:8小时", text(km02.getChildAt(0), R.id.item_totaltime));

        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.km03_list)).getChildAt(0)).getChildAt(0).performClick();
        // The subject-three intent is kept for the empty-details case below.
        Intent km03 = shadowOf(activity).getNextStartedActivity();
        assertEquals("科目3道路驾驶明细", km03.getStringExtra("title"));
        km02.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("科目2场地驾驶明细", started.getStringExtra("title"));

        // The detail screen is built from the intent the subject-two row click started, so its
        // title and rows come from that intent.
        TrainRecordDetailActivity detail = Robolectric.buildActivity(TrainRecordDetailActivity.class, started).setup().get();
        assertEquals("科目2场地驾驶明细", text(detail, R.id.title_name));
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        await(() -> listed(list) == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2026-04-01 08:00", text(row, R.id.item_begin_time));
        assertEquals("480", text(row, R.id.item_classhour));

        // A reply without a detail list is a record with no details.
        JSONObject record = store().list("trainRecords").getJSONObject(2);
        Object details = record.remove("details");
        try {
            TrainRecordDetailActivity empty = Robolectric.buildActivity(TrainRecordDetailActivity.class, km03).setup().get();
            await(() -> "暂无相关驾训记录明细".equals(text(empty, R.id.fail_text)));
        } finally {
            record.put("details", details);
        }
    }

    @Test
    public void diagnosisShowsTotalThenEachStageAndLeadsOn() throws Exception {
        // The progress list is loaded synchronously through TaskWaiter.run with the logged-in
        // student's registerId and ruleId, then handed to the screen as the "data" extra, as its
        // caller would.
        ProgressLoadTask task = new ProgressLoadTask(new TaskWaiter());
        ProgressLoadTask.ProgressRequest request = new ProgressLoadTask.ProgressRequest();
        request.registerId = AppConfig.studentInfo.registerId;
        request.ruleId = AppConfig.studentInfo.ruleId;
        task.payload = request;
        assertTrue(TaskWaiter.run(task).success);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDiagnosisActivity.class)
                .putParcelableArrayListExtra("data", (ArrayList<ProgressDto>) task.result);

        ClassDiagnosisActivity activity = Robolectric.buildActivity(ClassDiagnosisActivity.class, intent).setup().get();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tab_class_diagnoosis);
        // Five tabs: the total first, then one per subject, so index 3 is subject three.
        assertEquals(5, tabs.getChildCount());
        assertEquals("科目三", ((android.widget.TextView) tabs.getChildAt(3)).getText().toString());
        // The total tab shows gained 150 = 40+30+60+20 valid minutes and the 5 invalid minutes.
        // Subject one shows 70 = 40+30 gained, and subject three shows nothing gained.
        assertHours(activity, "150分钟", "5分钟", "5分钟", "150分钟");
        tabs.getChildAt(1).performClick();
        assertHours(activity, "70分钟", "5分钟", "5分钟", "50分钟");
        tabs.getChildAt(3).performClick();
        assertHours(activity, "0分钟", "0分钟", "0分钟", "60分钟");
        tabs.getChildAt(0).performClick();
        assertHours(activity, "150分钟", "5分钟", "5分钟", "150分钟");

        // The solved button opens the study records and finishes the screen, so a new screen is
        // built from the same intent to test the unsolved button.
        activity.findViewById(R.id.btn_class_solved).performClick();
        assertEquals(TrainDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(ClassDiagnosisActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_class_unsolved).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertHours(ClassDiagnosisActivity activity, String gain, String other, String invalid, String remain) {
        assertEquals(gain, text(activity, R.id.tv_class_gainHours));
        assertEquals(other, text(activity, R.id.tv_class_otherHours));
        assertEquals(invalid, text(activity, R.id.tv_class_invalidHours));
        assertEquals(remain, text(activity, R.id.tv_class_remainHours));
    }
}
