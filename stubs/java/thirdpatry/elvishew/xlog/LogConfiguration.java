// Stand-in for the project's modified logging library: the log level and tag XLog uses.
package thirdpatry.elvishew.xlog;

import android.util.Log;

public class LogConfiguration {

    final int logLevel;
    final String tag;

    private LogConfiguration(Builder builder) {
        logLevel = builder.logLevel;
        tag = builder.tag;
    }

    public static class Builder {
        private int logLevel = Log.VERBOSE;
        private String tag = "XLog";

        /** Messages below this android.util.Log level are dropped. */
        public Builder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogConfiguration build() {
            return new LogConfiguration(this);
        }
    }
}
