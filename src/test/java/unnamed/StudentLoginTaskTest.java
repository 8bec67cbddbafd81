package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvozo.wylx.bean.StudentInfo;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StudentLoginTaskTest {

    @Before
    public void pointAtStandIn() throws Exception {
        LiveConfig.serverUrl = StandInServer.start().url();
    }

    private static StudentLoginTask login(String idNumber, String password) throws InterruptedException {
        StudentLoginTask task = new StudentLoginTask(new TaskWaiter());
        StudentLoginTask.LoginParams params = new StudentLoginTask.LoginParams();
        params.idNumber = idNumber;
        params.password = password;
        task.payload = params;
        return TaskWaiter.run(task);
    }

    @Test
    public void rightPasswordGivesStudentWithToken() throws Exception {
        StudentLoginTask task = login("110101199001011234", "123456");
        assertTrue(task.cancelled);
        StudentInfo info = (StudentInfo) task.result;
        assertEquals("张三", info.name);
        assertEquals("R1001", info.registerId);
        assertEquals("RULE1", info.ruleId);
        assertEquals(32, info.token.length());
    }

    @Test
    public void wrongPasswordGivesServerCodeAndMessage() throws Exception {
        StudentLoginTask task = login("110101199001011234", "654321");
        assertFalse(task.cancelled);
        assertEquals(420002, task.retries);
        assertEquals("密码错误", task.url);
    }

    @Test
    public void noServerGivesMinusOne() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            LiveConfig.serverUrl = "http://127.0.0.1:" + socket.getLocalPort();
        }
        StudentLoginTask task = login("110101199001011234", "123456");
        assertFalse(task.cancelled);
        assertEquals(-1, task.retries);
    }
}
