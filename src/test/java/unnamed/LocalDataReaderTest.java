package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.zenvozo.wylx.bean.CoursewareDto;
import com.zenvozo.wylx.bean.RuleDto;
import com.zenvozo.wylx.bean.StudentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDataReaderTest {

    @Test
    public void savesAndLoadsStudentWithoutPhoto() {
        StudentInfo info = new StudentInfo();
        info.name = "张三";
        info.registerId = "R1001";
        info.facePhoto = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        LocalDataReader.saveStudentInfo(info);
        StudentInfo loaded = LocalDataReader.loadStudentInfo();
        assertEquals("张三", loaded.name);
        assertEquals("R1001", loaded.registerId);
        assertNull(loaded.facePhoto);

        LocalDataReader.saveStudentInfo(null);
        assertNull(LocalDataReader.loadStudentInfo());
    }

    @Test
    public void savesAndLoadsRule() {
        assertNull(LocalDataReader.loadRule());
        RuleDto rule = new RuleDto();
        rule.autoVerifyStyle = "2";
        rule.course = new CoursewareDto();
        rule.course.name = "第一课";
        LocalDataReader.saveRule(rule);
        RuleDto loaded = LocalDataReader.loadRule();
        assertEquals("2", loaded.autoVerifyStyle);
        assertEquals("第一课", loaded.course.name);

        LocalDataReader.saveRule(null);
        assertNull(LocalDataReader.loadRule());
    }
}
