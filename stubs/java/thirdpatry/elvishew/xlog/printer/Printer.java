// Stand-in for the project's modified logging library: where XLog hands a message.
package thirdpatry.elvishew.xlog.printer;

public interface Printer {

    void println(int logLevel, String tag, String msg);
}
