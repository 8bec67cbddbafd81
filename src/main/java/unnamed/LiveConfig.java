package unnamed;

public class LiveConfig {
    public static int maxRetries = 1;

    /**
     * As an alpha this runs from 0 to 1, and 0.7 is 70% opaque.
     */
    public static float loadingAlpha = 0.7F;

    public static String encodedToken = "NDA0NjEzbm9kZXZpY2Vjd2F1dGhvcml6ZZ7n5+bj5+fq3+bg5efm5Of+5+bj4Obg5Yjm5uvl5ubrkeXm5uvl5uai6+Xm5uvl5uTm6+Xm5uDm6uvn6+fr5+DV5+vn6+fr583n5+bk5+U=";
    public static String serverUrl = "http://203.0.113.10:7000";

    public static String userName = "user";
    public static String password = "PASSWORD_PLACEHOLDER";

    public static int debugLevel = 1;

    /**
     * How many of the offered liveness actions a capture asks for, and how strictly they are judged.
     */
    public static int liveCount = 3;
    public static int liveLevel = 1;
}
