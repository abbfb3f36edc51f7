/*
 * Formats epoch timestamps as dates, and durations as clock text, in the default locale.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class TimeFormatter {
    public static String formatDate(long time) {
        String dateStr;
        // Zero or negative timestamps give "", as does a failure of both patterns.
        if (time > 0L) {
            Date date = new Date(time);
            try {
                dateStr = new SimpleDateFormat("E, yyyy/MM/dd", Locale.getDefault())
                        .format(date);
            } catch (Throwable ignored) {
                try {
                    dateStr = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
                            .format(date);
                } catch (Throwable ignored2) {
                    dateStr = "";
                }
            }
        } else {
            dateStr = "";
        }
        return dateStr;
    }

    public static String formatDurationMillis(long duration) {
        // Input is milliseconds; e.g. 3723456 gives tenths digit 4 and "01:02:03.4", with lower
        // digits truncated.
        long decimal = ((duration % 1000) / 100);
        return formatTime(null, duration / 1000L) + "." + decimal;
    }

    public static String formatSeconds(long duration) {
        // Also takes milliseconds and drops the fraction: 125999 gives "02:05".
        return formatTime(null, duration / 1000L);
    }

    /**
     * Clears and reuses a given builder; e.g. 3723 seconds gives "01:02:03" and 125 gives "02:05",
     * so hours appear only when nonzero.
     */
    public static String formatTime(StringBuilder builder, long seconds) {
        long hours = 0;
        long minutes = 0;
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        if (builder == null) {
            builder = new StringBuilder(8);
        } else {
            builder.setLength(0);
        }
        Formatter formatter = new Formatter(builder, Locale.getDefault());

        if (hours > 0) {
            return formatter.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%1$02d:%2$02d", minutes, seconds).toString();
        }
    }
}
