/*
 * Persists a rule, student info and a learn stage id in the default shared preferences, with the
 * two objects stored as JSON text through JsonHelper. init must run first, since every method uses
 * the static preferences set there.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvozo.wylx.bean.RuleDto;
import com.zenvozo.wylx.bean.StudentInfo;

public class LocalDataReader {
	static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void saveRule(RuleDto dto) {
		String value = new JsonHelper().toJson(dto);
		// commit writes synchronously, and its success flag is ignored.
		preferences.edit().putString("RuleDto", value).commit();
	}

	public static RuleDto loadRule() {
		// A missing entry hands an empty string to fromJson.
		String value = preferences.getString("RuleDto", "");
		RuleDto dto = new JsonHelper().fromJson(value, RuleDto.class);
		return dto;
	}

	public static void saveStudentInfo(StudentInfo dto) {
		String value = new JsonHelper().toJson(dto);
		preferences.edit().putString("StudentInfo", value).commit();
	}

	public static StudentInfo loadStudentInfo() {
		String value = preferences.getString("StudentInfo", "");
		StudentInfo dto = new JsonHelper().fromJson(value, StudentInfo.class);
		return dto;
	}

    public static void saveLearnStageId(String id) {
		preferences.edit().putString("LearnStageId", id).commit();
	}

    public static String loadLearnStageId() {
		// Defaults to "0" when nothing has been saved.
		return preferences.getString("LearnStageId", "0");
	}
}
