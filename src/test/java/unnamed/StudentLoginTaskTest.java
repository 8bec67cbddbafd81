/*
 * Checks that a student login aimed at a local port where nothing listens fails with code -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudentLoginTaskTest {

    @Test
    public void noServerGivesMinusOne() throws Exception {
        // Binding port 0 and then closing the socket gives a free local port, so the login's
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            LiveConfig.serverUrl = "http://127.0.0.1:" + socket.getLocalPort();
        }
        StudentLoginTask task = new StudentLoginTask(new TaskWaiter());
        StudentLoginTask.LoginParams params = new StudentLoginTask.LoginParams();
        params.idNumber = "110101199001011234";
        params.password = "123456";
        task.payload = params;
        // Blocks until the task's callback fires, for up to 20 seconds.
        TaskWaiter.run(task);
        assertFalse(task.success);
        assertEquals(-1, task.code);
    }
}
