package kr.co.callalin.mdev.android.push.local;

/**
 * A local push as the game schedules it (JSON): its text, its meta for the game, and when it fires
 * (pushType 0: at the time, month 1-12; 1: after the time as an offset; 2: in 5 seconds).
 */
public class NPNotificationData {
    public String title;
    public String message;
    public String meta;
    public int pushType;
    /**
     * The push is stored under this ID, and the alarm's "id" extra must carry the same number.
     */
    public int notificationID;
    public Time time;

    public static class Time {
        public int year;
        /**
         * Runs 1-12 for pushType 0, as the class comment says.
         */
        public int month;
        public int day;
        public int hour;
        public int minute;
        public int sec;
    }
}
