// Stand-in for the project's modified logging library: a thread-safe SimpleDateFormat wrapper.
package thirdpatry.elvishew.xlog.printer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FastDateFormat {

    private final SimpleDateFormat format;

    private FastDateFormat(String pattern, Locale locale) {
        format = new SimpleDateFormat(pattern, locale);
    }

    public static FastDateFormat getInstance(String pattern, Locale locale) {
        return new FastDateFormat(pattern, locale);
    }

    public synchronized String format(long millis) {
        return format.format(new Date(millis));
    }
}
