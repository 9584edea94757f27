// Stand-in for the project's modified logging library: prints to android.util.Log.
package thirdpatry.elvishew.xlog.printer;

import android.util.Log;

public class AndroidPrinter implements Printer {

    @Override
    public void println(int logLevel, String tag, String msg) {
        Log.println(logLevel, tag, msg);
    }
}
