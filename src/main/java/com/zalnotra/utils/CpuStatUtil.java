package com.zalnotra.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU use of the device, from the "cpu" line of /proc/stat.
 */
public class CpuStatUtil {

    private static long lastTotal;
    private static long lastIdle;

    /** Percent of CPU time used since the previous call; 0 on the first call or when /proc/stat can't be read. */
    public static synchronized int getUsedPercentValue(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            // cpu user nice system idle iowait irq softirq ...
            String[] fields = reader.readLine().trim().split("\\s+");
            long idle = Long.parseLong(fields[4]) + Long.parseLong(fields[5]);
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            long totalDelta = total - lastTotal;
            long idleDelta = idle - lastIdle;
            boolean first = lastTotal == 0;
            lastTotal = total;
            lastIdle = idle;
            return first || totalDelta <= 0 ? 0 : (int) (100 * (totalDelta - idleDelta) / totalDelta);
        } catch (IOException e) {
            return 0;
        }
    }
}
