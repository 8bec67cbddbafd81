/*
 * Stand-in for the face-liveness SDK's string utility (cn.cloudwalk.libproject), which no registry
 * serves: only the members the app calls.
 */
package cn.cloudwalk.libproject.util;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
