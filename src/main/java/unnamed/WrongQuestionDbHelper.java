/*
 * Records questions a user got wrong in the wrong_questions table, kept in the same SQLite file
 * and with the same columns as the favorites table, with matching insert, delete, lookup, listing
 * and count operations. Rows are tied to the current user: registerId is "guest" while
 * AppConfig.token is empty and AppConfig.studentInfo.registerId otherwise, and every statement
 * stamps or filters with that value. A caller-chosen localtype groups rows into categories.
 * getInstance is the only way to get the helper, and each method opens the database itself, so no
 * call order is needed. Nothing stops the same qid from being recorded more than once.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.zenvozo.wylx.bean.OptionDto;
import com.zenvozo.wylx.bean.QuestioneDto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题表
 */
public class WrongQuestionDbHelper extends SQLiteOpenHelper {
    /**
     * Equal to FavoriteDbHelper's name, so both helpers open one file, each at version 1.
     */
    public static String DATABASE_NAME = "WYLX_DATABASE";
    private final String TABLE = "wrong_questions";
    private static WrongQuestionDbHelper instance;
    /**
     * Same column set as the favorites table; type and date have text affinity, so numbers put
     * there are stored as text.
     */
    private final String createSql = String.format("create table if not exists %s (id integer primary key autoincrement , registerId text, localtype text, qid text, businesstype text, chapter text, type text, analyse text, imgurl text, question text, answers text, rawOptions text, date text)", TABLE);

    private WrongQuestionDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        // Created on every construction because onCreate runs only when the shared file is first
        // made, and may already have run for the other helper; "if not exists" turns later runs
        // into no-ops.
        SQLiteDatabase db = getReadableDatabase();
        createTable(db);
    }

    /**
     * Returns one shared helper, building it on the first call with the given context.
     */
    public static WrongQuestionDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WrongQuestionDbHelper(context);
        }
        return instance;
    }

    public void createTable(SQLiteDatabase db) {
        // Failures are printed and ignored; nothing reports them to the caller.
        try {
            db.execSQL(createSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty: table creation happens in the constructor.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * Not reached while the version stays at 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * 插入错题
     */
    public void insertQuestion(QuestioneDto question) {
        // The category is taken from question.localType; a null there stores NULL, which no
        // localtype filter later matches. Each call appends a row even if the qid is already
        // recorded.
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Stamped with the current user's id so lookups and deletes find only this user's rows.
        contentValues.put("registerId", TextUtils.isEmpty(AppConfig.token) ? "guest" : AppConfig.studentInfo.registerId);
        contentValues.put("localtype", question.localType);
        contentValues.put("qid", question.id);
        contentValues.put("businesstype", question.businesstype);
        contentValues.put("chapter", question.chapter);
        contentValues.put("type", question.type);
        contentValues.put("analyse", question.analyse);
        contentValues.put("imgurl", question.imgurl);
        contentValues.put("question", question.question);
        contentValues.put("answers", question.answers);
        contentValues.put("rawOptions", question.rawOptions);
        // Insert time; the list methods sort on it, latest first.
        contentValues.put("date", TimeUtil.currentTimeMillis());
        database.insert(TABLE, null, contentValues);
        database.close();
    }

    /**
     * 插入错题
     */
    public void insertWithType(String localType, QuestioneDto question) {
        // Like insertQuestion, but the category comes from the localType argument, so a question
        // can be filed under a category other than its own field.
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("registerId", TextUtils.isEmpty(AppConfig.token) ? "guest" : AppConfig.studentInfo.registerId);
        contentValues.put("localtype", localType);
        contentValues.put("qid", question.id);
        contentValues.put("businesstype", question.businesstype);
        contentValues.put("chapter", question.chapter);
        contentValues.put("type", question.type);
        contentValues.put("analyse", question.analyse);
        contentValues.put("imgurl", question.imgurl);
        contentValues.put("question", question.question);
        contentValues.put("answers", question.answers);
        contentValues.put("rawOptions", question.rawOptions);
        contentValues.put("date", TimeUtil.currentTimeMillis());
        database.insert(TABLE, null, contentValues);
        database.close();
    }


    /**
     * 删除错题
     */
    public void removeByType(String type, String qid) {
        SQLiteDatabase database = getWritableDatabase();
        // Removes all of the user's rows for this qid in this category, duplicates included; the
        // same qid in other categories is kept.
        database.delete(TABLE, "registerId = ? and localtype = ? and qid = ?", new String[]{TextUtils.isEmpty(AppConfig.token) ? "guest" : AppConfig.studentInfo.registerId, type, qid});
    }

    /**
     * 删除错题
     */
    public void removeByQid(String qid) {
        SQLiteDatabase database = getWritableDatabase();
        // Removes the qid for the current user in every category.
        database.delete(TABLE, "registerId = ? and qid = ?", new String[]{TextUtils.isEmpty(AppConfig.token) ? "guest" : AppConfig.studentInfo.registerId, qid});
    }

    /**
     * 是否错题
     */
    public boolean isWrongByType(String type, String qid) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(TABLE, new String[]{"qid"}, "registerId = ? and localtype = ? and qid = ?", new String[]{TextUtils.isEmpty(AppConfig.token) ? "guest" : AppConfig.studentInfo.registerId, type, qid}, null, null, null);
        boolean iswrong = false;
        // Presence test: the loop exits on the first row, so the answer is true for one or more
        // matches and false for none.
        while (cursor.moveToNext()) {
            iswrong = true;
            break;
        }
        cursor.close();
        database.close();
        return iswrong;
    }

    /**
     * 是否错题
     */
    public boolean isWrong(String qid) {
        SQLiteDatabase database = getReadableDatabase();
        // Ignores localtype, so a qid recorded under any category counts as wrong.
        Cursor cursor = database.query(TABLE, new String[]{"qid"}, "registerId = ? and qid = ?", new String[]{TextUtils.isEmpty(AppConfig.token) ? "guest" : AppConfig.studentInfo.registerId, qid}, null, null, null);
        boolean iswrong = false;
        while (cursor.moveToNext()) {
            iswrong = true;
            break;
        }
        cursor.close();
        database.close();
        return iswrong;
    }


    /**
     * 查询错题
     */
    public ArrayList<QuestioneDto> getQuestionsByType(String type) {
        ArrayList<QuestioneDto> questions = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // Sorted by the stored time, latest first.
        Cursor cursor = database.query(TABLE, null, "registerId = ? and localtype = ?", new String[]{TextUtils.isEmpty(AppConfig.token) ? "guest" : AppConfig.studentInfo.registerId, type}, null, null, "date desc");
        try {
            while (cursor.moveToNext()) {
                QuestioneDto question = new QuestioneDto();
                question.id = cursor.getString(cursor.getColumnIndex("qid"));
                question.localType = cursor.getString((cursor.getColumnIndex("localtype")));
                question.analyse = cursor.getString((cursor.getColumnIndex("analyse")));
                question.answers = cursor.getString((cursor.getColumnIndex("answers")));
                question.businesstype = cursor.getString((cursor.getColumnIndex("businesstype")));
                question.chapter = cursor.getString((cursor.getColumnIndex("chapter")));
                question.imgurl = cursor.getString((cursor.getColumnIndex("imgurl")));
                question.question = cursor.getString((cursor.getColumnIndex("question")));
                question.rawOptions = cursor.getString((cursor.getColumnIndex("rawOptions")));
                // The digits stored in the text column are read back as an int.
                question.type = cursor.getInt((cursor.getColumnIndex("type")));
                // Options are rebuilt from rawOptions, which must be a JSON array of objects;
                // optString yields an empty string for a missing key. For example
                // [{"choice":"B","content":"y"},{"choice":"C"}] gives two options, the second with
                // empty content.
                JSONArray options = new JSONArray(question.rawOptions);
                for (int i = 0; i < options.length(); i++) {
                    JSONObject jsonObject = options.getJSONObject(i);
                    OptionDto opt = new OptionDto();
                    opt.choice = jsonObject.optString("choice");
                    opt.content = jsonObject.optString("content");
                    question.options.add(opt);
                }
                // Reached only when parsing succeeded; a bad or null rawOptions throws, skipping
                // this row and ending the loop.
                questions.add(question);
            }
        } catch (Exception e) {
            // 出错时返回已读出的题目
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return questions;
    }

    /**
     * 查询试题
     */
    public ArrayList<QuestioneDto> getAllQuestions() {
        ArrayList<QuestioneDto> questions = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // Every category of the current user, latest first, built the same way as
        // getQuestionsByType.
        Cursor cursor = database.query(TABLE, null, "registerId = ?", new String[]{TextUtils.isEmpty(AppConfig.token) ? "guest" : AppConfig.studentInfo.registerId}, null, null, "date desc");
        try {
            while (cursor.moveToNext()) {
                QuestioneDto question = new QuestioneDto();
                question.id = cursor.getString(cursor.getColumnIndex("qid"));
                question.localType = cursor.getString((cursor.getColumnIndex("localtype")));
                question.analyse = cursor.getString((cursor.getColumnIndex("analyse")));
                question.answers = cursor.getString((cursor.getColumnIndex("answers")));
                question.businesstype = cursor.getString((cursor.getColumnIndex("businesstype")));
                question.chapter = cursor.getString((cursor.getColumnIndex("chapter")));
                question.imgurl = cursor.getString((cursor.getColumnIndex("imgurl")));
                question.question = cursor.getString((cursor.getColumnIndex("question")));
                question.rawOptions = cursor.getString((cursor.getColumnIndex("rawOptions")));
                question.type = cursor.getInt((cursor.getColumnIndex("type")));
                JSONArray options = new JSONArray(question.rawOptions);
                for (int i = 0; i < options.length(); i++) {
                    JSONObject jsonObject = options.getJSONObject(i);
                    OptionDto opt = new OptionDto();
                    opt.choice = jsonObject.optString("choice");
                    opt.content = jsonObject.optString("content");
                    question.options.add(opt);
                }
                questions.add(question);
            }
        } catch (Exception e) {
            // 出错时返回已读出的题目
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }
        return questions;
    }

    public long countByType(String type) {
        SQLiteDatabase database = getReadableDatabase();
        // Number of the user's rows in one category; a qid stored twice counts twice.
        SQLiteStatement s = database.compileStatement(String.format("Select count(*) from %s where registerId = ? and localtype = ?;", TABLE));
        s.bindString(1, String.valueOf(TextUtils.isEmpty(AppConfig.token) ? "guest" : AppConfig.studentInfo.registerId));
        // A null type becomes the text "null" via String.valueOf, since bindString does not accept
        // null; it then matches only rows holding that exact text.
        s.bindString(2, String.valueOf(type));
        long count = s.simpleQueryForLong();
        database.close();
        return count;
    }

    public long countAll() {
        SQLiteDatabase database = getReadableDatabase();
        // Counts all of the user's rows regardless of category.
        SQLiteStatement s = database.compileStatement(String.format("Select count(*) from %s where registerId = ?;", TABLE));
        s.bindString(1, String.valueOf(TextUtils.isEmpty(AppConfig.token) ? "guest" : AppConfig.studentInfo.registerId));
        long count = s.simpleQueryForLong();
        database.close();
        return count;
    }
}
