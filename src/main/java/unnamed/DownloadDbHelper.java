/*
 * Stores download tasks in SQLite, one row per inserted task in download_task_table of database
 * db_download, version 1. DownloadTask and DownloadTaskManager reach it through getInstance.
 * insertTask writes a full row, the update methods rewrite single columns matched by task_id,
 * deleteTask removes by task_id, and queryTasks rebuilds DownloadTask objects for one state. Every
 * data method is synchronized on the instance and opens and closes the database itself, so calls
 * through the shared instance run one after another.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DownloadDbHelper extends SQLiteOpenHelper {
    /**
     * Column names are public so the SQL here and its callers share them.
     */
    public static String columnId = "_id";
    public static String columnTaskId = "task_id";
    public static String columnTaskState = "task_state";//0:starting; 1:pending; 2:complete; 3:paused
    public static String columnTaskVisible = "task_visible";
    public static String columnFileName = "file_name";
    public static String columnFileDownUrl = "file_down_url";
    public static String columnFileLength = "file_length";//文件总大小
    public static String columnFileDownloadedLength = "file_downloaded_length";//当前已下载的文件大小
    public static String columnFileSavePath = "file_save_path";
    public static String columnFileTmpSavePath = "file_tmp_save_path";
    public static String columnFilePackageName = "file_package_name";
    public static String columnBindRawData = "bind_raw_data";
    public static String columnTaskCreateTime = "task_create_time";

    private static DownloadDbHelper instance;
    /**
     * The columns in order are: autoincrement _id; task id, state and visibility; file name and
     * url; total and downloaded lengths; save and temporary paths; the two nullable text columns
     * for package name and bound data; and a creation time stored as double.
     */
    private final String createTableSql = String.format("create table if not exists %s (%s integer primary key autoincrement,"
                    + "%s text not null,%s integer not null,%s integer not null,"
                    + "%s text not null,%s text not null,%s integer not null,%s integer not null,"
                    + "%s text not null,%s text not null,%s text,"
                    + "%s text,%s double not null)",
            "download_task_table", DownloadDbHelper.columnId,
            DownloadDbHelper.columnTaskId, DownloadDbHelper.columnTaskState, DownloadDbHelper.columnTaskVisible,
            DownloadDbHelper.columnFileName, DownloadDbHelper.columnFileDownUrl, DownloadDbHelper.columnFileLength,
            DownloadDbHelper.columnFileDownloadedLength, DownloadDbHelper.columnFileSavePath, DownloadDbHelper.columnFileTmpSavePath,
            DownloadDbHelper.columnFilePackageName,DownloadDbHelper.columnBindRawData,DownloadDbHelper.columnTaskCreateTime);

    /**
     * Lazily builds the shared helper; the first caller's context is the one it keeps.
     */
    public static DownloadDbHelper getInstance(Context context){
        if(instance == null){
            instance = new DownloadDbHelper(context);
        }
        return instance;
    }

    public DownloadDbHelper(Context context) {
        super(context, "db_download", null, 1);
        // The table is created here with "if not exists" on every construction, while onCreate is
        // empty. An existing database file therefore keeps its table and data.
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(createTableSql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Nothing checks for an existing task_id, so inserting the same task twice gives two rows, and
     * the updates and delete below then affect both.
     */
    public synchronized void insertTask(DownloadTask task) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(columnTaskId, task.getTaskId());
        values.put(columnTaskState, task.getState());
        values.put(columnTaskVisible, task.getVisible());
        DownloadTask.DownloadInfo info = task.getInfo();
        values.put(columnFileName,info.fileName);
        values.put(columnFileDownUrl,info.downloadUrl);
        values.put(columnFileLength,info.fileLength);
        values.put(columnFileDownloadedLength,info.downloadedLength);
        values.put(columnFileSavePath,info.savePath);
        values.put(columnFileTmpSavePath,info.tmpSavePath);
        values.put(columnFilePackageName,info.packageName);
        values.put(columnBindRawData,info.bindRawData);
        // The creation time is the current clock in milliseconds, not info.createTime.
        values.put(columnTaskCreateTime,System.currentTimeMillis());
        db.insert("download_task_table", null, values);
        db.close();
    }

    public synchronized ArrayList<DownloadTask> queryTasks(int state){
        SQLiteDatabase db = getReadableDatabase();
        // The state is bound as a string argument. There is no ORDER BY, so rows come back in the
        // database's own order, and a state with no rows yields an empty list.
        Cursor cursor = db.query("download_task_table",null, columnTaskState + "=?", new String[]{state+""},null,null,null);
        ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
        while (cursor != null && cursor.moveToNext()){
            // Rebuilt tasks have no context, listener or thread; DownloadTaskManager.addTasks
            // supplies the context afterwards.
            DownloadTask task = new DownloadTask();
            task.taskId = cursor.getString(cursor.getColumnIndex(columnTaskId));
            task.state = cursor.getInt(cursor.getColumnIndex(columnTaskState));
            task.visible = cursor.getInt(cursor.getColumnIndex(columnTaskVisible));
            task.info = new DownloadTask.DownloadInfo();
            task.info.fileName = cursor.getString(cursor.getColumnIndex(columnFileName));
            task.info.downloadUrl = cursor.getString(cursor.getColumnIndex(columnFileDownUrl));
            task.info.fileLength = cursor.getInt(cursor.getColumnIndex(columnFileLength));
            task.info.downloadedLength = cursor.getInt(cursor.getColumnIndex(columnFileDownloadedLength));
            task.info.savePath = cursor.getString(cursor.getColumnIndex(columnFileSavePath));
            task.info.tmpSavePath = cursor.getString(cursor.getColumnIndex(columnFileTmpSavePath));
            task.info.packageName = cursor.getString(cursor.getColumnIndex(columnFilePackageName));
            task.info.bindRawData = cursor.getString(cursor.getColumnIndex(columnBindRawData));
            // The column is declared double but is read back as long milliseconds.
            task.info.createTime = cursor.getLong(cursor.getColumnIndex(columnTaskCreateTime));

            taskList.add(task);
        }
        cursor.close();
        db.close();
        return taskList;
    }

    public synchronized void updateTaskState(DownloadTask task){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(columnTaskState, task.getState());
        // Only the state column changes; a task_id with no row updates nothing.
        db.update("download_task_table", values, columnTaskId+"=?", new String[]{task.getTaskId()});
        db.close();
    }

    public synchronized void updateDownloadedLength(DownloadTask task){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        DownloadTask.DownloadInfo info = task.getInfo();
        // Called after every chunk through DownloadTask.onProgressUpdate, so this runs once per
        // read.
        values.put(columnFileDownloadedLength,info.downloadedLength);
        db.update("download_task_table", values, columnTaskId+"=?", new String[]{task.getTaskId()});
        db.close();
    }

    public synchronized void updateTotalLength(DownloadTask task){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        DownloadTask.DownloadInfo info = task.getInfo();
        values.put(columnFileLength,info.fileLength);
        db.update("download_task_table", values, columnTaskId+"=?", new String[]{task.getTaskId()});
        db.close();
    }

    public synchronized void deleteTask(DownloadTask task){
        SQLiteDatabase db = getWritableDatabase();
        db.delete("download_task_table", columnTaskId+"=?", new String[]{task.getTaskId()});
        db.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
