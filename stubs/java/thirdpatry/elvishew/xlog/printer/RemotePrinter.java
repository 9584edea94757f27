// Stand-in for the project's modified logging library: the remote log printer. It keeps
// the room values it is given and sends nothing (there is no log server here).
package thirdpatry.elvishew.xlog.printer;

import android.content.Context;

public class RemotePrinter implements Printer {

    private static final RemotePrinter INSTANCE = new RemotePrinter();

    private Context context;
    private String peerId;
    private String roomId;
    private String host;

    public static RemotePrinter getInstance() {
        return INSTANCE;
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public void setValue(Context context, String peerId, String roomId, String host) {
        this.context = context;
        this.peerId = peerId;
        this.roomId = roomId;
        this.host = host;
    }

    @Override
    public void println(int logLevel, String tag, String msg) {
    }
}
