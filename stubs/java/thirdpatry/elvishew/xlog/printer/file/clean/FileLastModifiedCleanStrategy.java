// Stand-in for the project's modified logging library: log files older than a given age go.
package thirdpatry.elvishew.xlog.printer.file.clean;

import java.io.File;

public class FileLastModifiedCleanStrategy {

    private final long maxTimeMillis;

    public FileLastModifiedCleanStrategy(long maxTimeMillis) {
        this.maxTimeMillis = maxTimeMillis;
    }

    public boolean shouldClean(File file) {
        return System.currentTimeMillis() - file.lastModified() > maxTimeMillis;
    }
}
