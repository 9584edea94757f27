// Stand-in for the project's modified logging library: turns a message into one file line.
package thirdpatry.elvishew.xlog.flattener;

import java.util.Locale;

import thirdpatry.elvishew.xlog.printer.FastDateFormat;

public class ClassicFlattener {

    private static final String LEVELS = "??VDIWEA";
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public String flatten(long timeMillis, int logLevel, String tag, String message) {
        char level = logLevel >= 0 && logLevel < LEVELS.length() ? LEVELS.charAt(logLevel) : '?';
        return dateFormat.format(timeMillis) + ' ' + level + '/' + tag + ": " + message;
    }
}
