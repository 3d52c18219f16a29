package cn.talvizo.jxb.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * The layout the server's history uses (HistoryDataRequest parses it back), so characters 5..10
     * are the MM-dd that DownloadTestingDataUtils groups by.
     */
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String dateToString(Date date) {
        return new SimpleDateFormat(PATTERN).format(date);
    }

    public static String getDateToString(long millis) {
        return dateToString(new Date(millis));
    }

    /**
     * A length in seconds as mm:ss, e.g. 185 gives "03:05".
     */
    public static String timeLength(long seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
