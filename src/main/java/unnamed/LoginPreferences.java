/*
 * Stores login-related flags and the last user name and password in the private login_info
 * preferences file. Each getter and setter opens that file by name, and each setter commits
 * synchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPreferences {

    public static void setFirstLogin(Context context, boolean flag){
    	SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE) ;
    	// The boolean returned by commit, which tells whether the write succeeded, is ignored here
    	// and in the other setters.
    	sp.edit().putBoolean("first_login", flag).commit() ;
    }
    
    public static boolean isFirstLogin(Context context){
    	SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE) ;
    	// Defaults to true, so a fresh install counts as a first login until the flag is set to
    	// false.
    	return sp.getBoolean("first_login", true) ;
    }
    
    public static void setAutoLogin(Context context, boolean flag){
    	SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE) ;
    	sp.edit().putBoolean("auto_login", flag).commit() ;
    }
    
    public static boolean isAutoLogin(Context context){
    	SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE) ;
    	// Off unless explicitly enabled.
    	return sp.getBoolean("auto_login", false) ;
    }
    
    public static void setLastUserName(Context context, String username){
    	SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE) ;
    	// A null username removes the key, and getLastUserName then reports null.
    	sp.edit().putString("last_user_name", username).commit() ;
    }
    
    public static String getLastUserName(Context context){
    	SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE) ;
    	// null when no user name has been saved.
    	return sp.getString("last_user_name", null) ;
    }
    
    public static void setLastUserPwd(Context context, String pwd){
    	SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE) ;
    	sp.edit().putString("last_user_pwd", pwd).commit() ;
    }
    
    public static String getLastUserPwd(Context context){
    	SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE) ;
    	// null when nothing has been saved; otherwise the value is returned exactly as it was
    	// stored.
    	return sp.getString("last_user_pwd", null) ;
    }
    
    public static void setReadFlag(Context context, boolean flag){
    	SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE) ;
    	sp.edit().putBoolean("Read", flag).commit() ;
    }
    
    public static boolean isReadFlag(Context context){
    	SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE) ;
    	// The Read flag defaults to false.
    	return sp.getBoolean("Read", false) ;
    }
}
