/*
 * Copies the device's logcat output into xlog files from a background service. The first start
 * command loads the native libraries, opens xlog in the app log directory with the prefix "tlog",
 * turns console output off and starts a reader thread. That thread strips each logcat header, maps
 * its level letter to an xlog level and writes the rest of the line. When logcat ends or the read
 * fails, it writes a level 5 entry, waits two seconds and starts a new reader thread.
 */
package com.lorvelia.market.activity

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog
import com.lorvelia.supreme.sdk.log.TSDKLog
import java.io.BufferedReader
import java.io.InputStreamReader

class LogService : Service() {
    private var logStarted = false
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Only the first start command opens xlog and starts the logcat reader thread.
        if (!logStarted) {
            logStarted = true
            initLog()
        }
        return super.onStartCommand(intent, flags, startId)
    }
    fun initLog() {
        //动态库动态加载
        try {
        System.loadLibrary("c++_shared")
        System.loadLibrary("marsxlog")
        System.loadLibrary("logDecode")
        } catch (e: UnsatisfiedLinkError) { } // no native xlog on this host (JVM): the Java xlog stand-in needs none

        val logPath = "${TSDKLog.getLogDir(this)}/crm-sale-app"

        Log.setLogImp(Xlog())
        //logPath 日志路径
        val prefix = "tlog"
        val publicKey: String? = null
        Xlog.open(true, 0, 0, null, logPath, prefix, publicKey)
        Xlog.setConsoleLogOpen(false)
        observeLogger()
    }


    /**
     * Levels 0 to 5 map to verbose through fatal; null or any other value drops the line.
     */
    private fun log(level: Int?, tag: String, txt: String?) {
        when (level) {
            0 -> Log.v(tag, txt)
            1 -> Log.d(tag, txt)
            2 -> Log.i(tag, txt)
            3 -> Log.w(tag, txt)
            4 -> Log.e(tag, txt)
            5 -> Log.f(tag, txt)
            else -> { }
        }
    }

    private fun observeLogger() {

        Thread {
            try {

                val process = Runtime.getRuntime().exec("logcat -T 0")
                val bufferedReader = BufferedReader(
                    InputStreamReader(process.inputStream)
                )
                var line: String? = bufferedReader.readLine()
                // the previous line's level carries over to lines without a logcat header
                var lineLevel: Int? = 2
                // Matches a header made of month-day, time with milliseconds, pid, tid and a level
                // letter; the trailing letter is always one of the keys of the level map below.
                val regex = Regex("^\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}\\.\\d{3,}\\s+\\d+\\s+\\d+\\s+[IVDWEF]")
                val level = mapOf<Char, Int>('V' to 0, 'D' to 1, 'I' to 2, 'W' to 3, 'E' to 4, 'F' to 5)
                while (line != null) {
                    var fullmatch: String? = null
                    regex.find(line!!)?.let {
                        fullmatch = it.value
                    }
                    fullmatch?.let {
                        // The header and the space after it are removed, so a header ending in W
                        // followed by "Tag: msg" is written as "Tag: msg" at level 3.
                        line = line!!.replace("$it ", "")
                        lineLevel = level[it.last()]
                    }
                    log(lineLevel, "", line)
                    line = bufferedReader.readLine()
                }
                log(5, "system", "logcat end over")
                bufferedReader.close()
            } catch (e: Exception) {
                log(5, "system", e.message)
            }
            // Each restart runs in a new thread after the pause, while the current thread
            // finishes.
            Thread.sleep(2000)
            observeLogger()
        }.start()


    }
    /**
     * Binding is not supported; the service is used only through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

}
