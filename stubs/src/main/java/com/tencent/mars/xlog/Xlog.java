/*
 * Stand-in for Tencent Mars xlog's Xlog appender (not served by Maven Central; its native library
 * cannot load here, and this pure-Java stand-in needs none, so open's isLoadLib loads nothing).
 * Writes each line as plain UTF-8 text (not xlog's compressed format) to
 * <logDir>/<namePrefix>_yyyyMMdd.xlog, dated by the local clock at the time of writing.
 */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {

    private static final String LEVELS = "VDIWEF";
    private static String logDir;
    private static String namePrefix;
    private static int minLevel;
    private static boolean consoleLogOpen;
    private static String openName;
    private static FileOutputStream out;

    /**
     * @param level lowest level written (Log.LEVEL_*)
     * @param mode  async or sync appending in the real library; every line is written at once here
     */
    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir,
                                         String logDir, String namePrefix, String pubKey) {
        Xlog.logDir = logDir;
        Xlog.namePrefix = namePrefix;
        Xlog.minLevel = level;
        openName = null; // the next line opens the file in the new folder
        new File(logDir).mkdirs();
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (level < minLevel) return;
        if (consoleLogOpen) android.util.Log.println(android.util.Log.VERBOSE + level, tag, String.valueOf(msg));
        Date now = new Date();
        String line = String.format(Locale.US, "[%c][%s][%s] %s%n", LEVELS.charAt(Math.min(level, 5)),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now), tag, msg);
        write(new SimpleDateFormat("yyyyMMdd", Locale.US).format(now), line);
    }

    private static synchronized void write(String day, String line) {
        if (logDir == null) return;
        String name = namePrefix + "_" + day + ".xlog";
        try {
            if (!name.equals(openName)) {
                if (out != null) out.close();
                out = new FileOutputStream(new File(logDir, name), true);
                openName = name;
            }
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            openName = null;
            out = null;
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        synchronized (Xlog.class) {
            try {
                if (isSync && out != null) out.getFD().sync();
            } catch (IOException ignored) {
            }
        }
    }
}
