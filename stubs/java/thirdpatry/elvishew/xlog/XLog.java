// Stand-in for the project's modified logging library: only what the project calls.
package thirdpatry.elvishew.xlog;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import thirdpatry.elvishew.xlog.printer.AndroidPrinter;
import thirdpatry.elvishew.xlog.printer.Printer;

/**
 * Hands each message to every printer. The message is never formatted (it may hold '%');
 * the extra arguments (mostly a tag and a line number) are appended as they are.
 */
public class XLog {

    private static volatile LogConfiguration sConfig = new LogConfiguration.Builder().build();
    private static final List<Printer> sPrinters = new CopyOnWriteArrayList<>();

    static {
        sPrinters.add(new AndroidPrinter());
    }

    public static void init(LogConfiguration config, Printer... printers) {
        sConfig = config;
        sPrinters.clear();
        addPrinters(printers);
    }

    public static void addPrinters(Printer... printers) {
        for (Printer printer : printers) {
            sPrinters.add(printer);
        }
    }

    public static void v(String msg, Object... extra) {
        println(Log.VERBOSE, msg, extra);
    }

    public static void d(String msg, Object... extra) {
        println(Log.DEBUG, msg, extra);
    }

    public static void i(String msg, Object... extra) {
        println(Log.INFO, msg, extra);
    }

    public static void w(String msg, Object... extra) {
        println(Log.WARN, msg, extra);
    }

    public static void e(String msg, Object... extra) {
        println(Log.ERROR, msg, extra);
    }

    private static void println(int level, String msg, Object... extra) {
        LogConfiguration config = sConfig;
        if (level < config.logLevel) {
            return;
        }
        StringBuilder line = new StringBuilder(String.valueOf(msg));
        for (Object o : extra) {
            line.append(' ').append(o);
        }
        String text = line.toString();
        for (Printer printer : sPrinters) {
            printer.println(level, config.tag, text);
        }
    }
}
