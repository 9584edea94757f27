package com.talmeno;

/**
 * Values the screens build their server addresses from.
 */
public class Config {

    /** Scheme put in front of a server host ("https://" + host + ":" + port + path). */
    public static final String REQUEST_HEADERS = "https://";

    /**
     * Base of the crash-log upload: CrashHandler PUTs the file to CRASH_URL + enterprise + "/" + name.
     * The host comes from the "classroom.crash.url" setting, else this machine.
     */
    public static String CRASH_URL = System.getProperty("classroom.crash.url", REQUEST_HEADERS + "localhost/crash/");

    /** Simple name of the activity that is stopping on purpose ("" when none). */
    public static String onStopActivityName = "";
}
