/*
 * Appends one line per call to ralvivex_log.txt in the folder that App's getFilePath returns. Each
 * line is the current time as yyyy-MM-dd HH:mm:ss, a space, then the message. Callers reach it
 * through a single instance that getInstance creates on first use.
 */
package com.ralvivex.utils;

import com.telnerex.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends time-stamped lines to the log file in the app folder (the ride upload log).
 */
public class UserLog {

    private static UserLog instance;

    public static UserLog getInstance() {
        if (instance == null) {
            instance = new UserLog();
        }
        return instance;
    }

    /**
     * The method is synchronized, so two threads writing through the shared instance cannot
     * interleave their lines. If the write fails, the error goes to the debug log and the message
     * is dropped.
     */
    public synchronized void writeLog(String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        File file = new File(App.getInstance().getFilePath(), "ralvivex_log.txt");
        // Opening in append mode keeps earlier lines, and try-with-resources closes the file after
        // every line.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            AbLogUtil.d("UserLog writeLog error : " + e.getMessage());
        }
    }
}
