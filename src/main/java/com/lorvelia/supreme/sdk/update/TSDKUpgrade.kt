/*
 * Downloads an APK into the app's external Downloads directory through a downloadx task and turns
 * each download state into a numeric status, a listener callback and a low-priority progress
 * notification. On success it can check the file's MD5 against md5ValueRemote, then hand the file
 * to the package installer through a FileProvider URI. If the app may not install unknown
 * packages, installApk shows a rationale dialog and stores the file and authority. The host then
 * calls checkAndInstallUpdate to retry with them. All state lives in this singleton, and
 * downloadQuickStart runs a separate download that leaves that state alone.
 */
package com.lorvelia.supreme.sdk.update

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.lorvelia.supreme.sdk.update.dialog.TInstallPermissionRationalDialog
import com.lorvelia.supreme.sdk.update.downloadx.State
import com.lorvelia.supreme.sdk.update.downloadx.download
import com.lorvelia.supreme.sdk.update.downloadx.core.DownloadTask

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

object TSDKUpgrade {
    private var downloadTask: DownloadTask? = null
    /**
     * Besides 0–3, downloadStart also stores 4 for Waiting and 5 for Stopped; isUpgradingNow
     * counts only 1 as active.
     */
    var upgradeStatus: Int = 0//0: 下载更新还未开始 1: 下载进行中  2: 下载完成  3: 下载失败
    var fileName: String? = null
    /**
     * Must be set before a checked download succeeds: if it is null or empty, checkForMD5 returns
     * false and the APK is not installed.
     */
    var md5ValueRemote: String? = null
    internal var listener: TUpgradeListener? = null
    /**
     * Together with mAuthority, holds a pending install while the user grants the unknown-sources
     * permission; set in onConfirmed, cleared on cancel or by checkAndInstallUpdate.
     */
    private var mFile: File? = null
    private var mAuthority: String? = null
    private const val channelId = "to8to_channel"
    private const val appName = "示例应用"
    /**
     * A fixed id, so every state update replaces the same notification instead of stacking new
     * ones.
     */
    private const val notificationId = 0

    /**
     * Returns the singleton so the call can be chained into downloadStart.
     */
    fun setUpgradeListener(listener: TUpgradeListener?): TSDKUpgrade {
        this.listener = listener
        return this
    }

    @JvmOverloads
    fun downloadStart(
        context: Context?,
        uri: String,
        bgInstallGuideUrl: String,
        iconRes: Int,
        statusBarTitle: String = "正在示例应用下载安装包",
        allowMobileData: Boolean = false,
        authority: String,
        needCheckSum: Boolean = true,
    ) {
        // Both early returns are silent: no callback fires and upgradeStatus keeps its previous
        // value.
        if (context == null) return
        if (Util.isMobileState(context) && !allowMobileData) return
        createMessageNotificationChannel(context)
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(iconRes)//图标资源ID
            .setContentTitle(statusBarTitle) //标题
            .setPriority(NotificationCompat.PRIORITY_LOW)//设置优先级
            .setVibrate(longArrayOf(0)) //震动
            .setOnlyAlertOnce(true)
            .setAutoCancel(false)

        // Takes the last path segment and drops any query, e.g. "files/app-2.apk?sig=9" gives
        // "app-2.apk"; the field is reused later to locate the finished file.
        fileName = getFileNameByUri(uri)
        // If external storage is unavailable, the elvis return exits before a task is created, and
        // downloadTask keeps whatever task it held before.
        downloadTask = GlobalScope.download(
            uri,
            fileName!!,
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path ?: return
        )

        // Each emitted state is handled in a GlobalScope coroutine, so the handler can run off the
        // main thread and outlives the calling screen.
        downloadTask?.state()?.onEach { state: State ->
            val stateName = when (state) {
                is State.None -> {
                    upgradeStatus = 0
                    "None"
                }
                is State.Downloading -> {
                    upgradeStatus = 1
                    "Downloading"
                }
                is State.Succeed -> {
                    // Fires before the checksum test, so the listener hears of completion even
                    // when a mismatch later blocks installation.
                    listener?.onDownloadComplete()
                    upgradeStatus = 2
                    // Rebuilds the path from the shared fileName field, which matches this task
                    // only while no other downloadStart has replaced it.
                    val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
                    if (!needCheckSum){
                       installApk(context, bgInstallGuideUrl, file, authority)
                    }else{
                        // On a mismatch nothing installs and only the log records why.
                        if (checkForMD5(context, file)){
                            installApk(context, bgInstallGuideUrl, file, authority)
                        }
                    }

                    "Succeed"
                }
                is State.Failed -> {
                    upgradeStatus = 3
                    "Failed"
                }
                is State.Waiting -> {
                    upgradeStatus = 4
                    "Waiting"
                }
                is State.Stopped -> {
                    upgradeStatus = 5
                    "Stopped"
                }
            }
            log(stateName, "DownloadState")
            listener?.onDownLoadState(stateName, state.progress.percent())
            // Progress text and notification are refreshed on every state, including failure and
            // stop, so the notification is never cleared here.
            builder.setContentText(state.progress.percentStr())
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            notificationManagerCompat.notify(notificationId, builder.build())
        }?.launchIn(GlobalScope)

        // Only starts a task that canStart reports as startable.
        downloadTask?.let {
            if (it.canStart()) {
                it.start()
            }
        }
    }


    /**
     * The comparison ignores case, so an upper-case remote hash still matches the lower-case hex
     * from toHexString.
     */
    fun checkForMD5(context: Context, file: File) :Boolean{
        if (TextUtils.isEmpty(md5ValueRemote)){
            return false
        }
        log("local size : ${file.length()} byte")
        val calculatedDigest = calculateMD5(file)
        if (calculatedDigest == null) {
            log("calculatedDigest null")
            return false
        }else{
            log("Calculated digest: $calculatedDigest")
            log("Provided digest: $md5ValueRemote")
            // md5ValueRemote is known non-empty here, so toString yields the hash itself rather
            // than "null".
            if (calculatedDigest.equals(md5ValueRemote.toString(), ignoreCase = true)){
                return true
            }
            return false
        }
    }

    fun stopDownload() {
        downloadTask?.let {
            it.stop()
        }
    }

    fun removeDownload() {
        downloadTask?.let {
            it.remove()
        }
    }

    /**
     * Stops the task first, then removes it.
     */
    fun cancelDownload() {
        stopDownload()
        removeDownload()
    }

    /**
     * On Android O and later, a missing install permission opens the unknown-sources settings with
     * request code 1 and returns false at once, before the storage permissions are checked.
     */
    private fun checkForPermission(activity: AppCompatActivity): Boolean {
        when {
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ->{
                val pm = activity.getPackageManager()
                val packageName = activity.getPackageName()
                val uri = Uri.parse("package:$packageName")
                if (!pm.canRequestPackageInstalls()) {
                    activity.startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(
                            uri
                        ), 1
                    );
                    return false
                }
            }
        }
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            return false
        }

        return true;
    }

    /**
     * Every message, including routine progress, is written at error level.
     */
    internal fun log(content: String, tag : String = "sampleUpdate" ){
        Log.e(tag, content)
    }

    /**
     * Returns null only when MD5 is unavailable; a read failure throws a RuntimeException instead,
     * which escapes the state handler.
     */
    private fun calculateMD5(updateFile: File): String? {
        val digest: MessageDigest
        try {
            digest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            log(e.message?:"")
            return null
        }

        val buffer = ByteArray(4096)
        try {
            return FileInputStream(updateFile).use { fis ->
                var nRead: Int
                // read returns -1 at end of file, which ends the loop; each chunk of up to 4096
                // bytes is fed to the digest.
                while ((fis.read(buffer).also { nRead = it }) > 0) {
                    digest.update(buffer, 0, nRead)
                }
                toHexString(digest.digest())
            }
        } catch (e: IOException) {
            throw RuntimeException("Unable to process file for MD5", e)
        }
    }

    /**
     * Each byte is masked to 0–255 and padded to two hex digits, e.g. byte -1 gives "ff" and byte
     * 10 gives "a", padded to "0a"; an empty array yields null.
     */
    private fun toHexString(src: ByteArray?): String? {
        val stringBuilder = StringBuilder("")
        if (src == null || src.isEmpty()) {
            return null
        }
        for (i in src.indices) {
            val temp = 0xFF and src[i].toInt()
            val s = Integer.toHexString(temp)
            if (s.length == 1) {
                stringBuilder.append(0)
            }
            stringBuilder.append(s)
        }
        return stringBuilder.toString()
    }

    private fun getFileNameByUri(url: String): String {
        var name = url.substring(url.lastIndexOf("/") + 1)
        name = name.substring(0, if (name.indexOf("?") == -1) name.length else name.indexOf("?"))
        return name
    }

    /**
     * Runs on every downloadStart; re-creating a channel with the same id keeps the importance the
     * user already chose.
     */
    private fun createMessageNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = "channel_description"
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(0)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Returns without doing anything if the file is missing.
     */
    internal fun installApk(
        context: Context,
        bgInstallGuideUrl: String,
        file: File,
        authority: String
    ) {
        if (!file.exists()) return
        val intent = Intent(Intent.ACTION_VIEW) //加上标记
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // FileProvider throws if the authority is not declared or does not cover the file's
        // directory.
        val uri: Uri = FileProvider.getUriForFile(context, authority, file)

        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!context.packageManager.canRequestPackageInstalls()) { //请求安装未知应用来源的权限
                // The dialog is posted to the main looper because this method can be reached from
                // the download coroutine.
                Handler(Looper.getMainLooper()).post {
                    val installPermissionDialog =
                        TInstallPermissionRationalDialog(context, bgInstallGuideUrl, object :
                            TInstallPermissionRationalDialog.OnPermissionCheckListener {
                            override fun onConfirmed() {
                                mFile = file
                                mAuthority = authority
                                startInstallPermissionSettingsActivity(context)
                            }

                            override fun onCancel() {
                                mFile = null
                                mAuthority = null
                            }
                        })
                    installPermissionDialog.show()
                }
                // Installation stops here; checkAndInstallUpdate must be called later to retry.
                return
            }
        }
        // onInstalled means the installer screen was launched, not that installation finished; the
        // app then kills its own process.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent);
            listener?.onInstalled()
            Process.killProcess(Process.myPid());
        }

    }

    /**
     * NEW_TASK is required because the context may not be an Activity.
     */
    fun startInstallPermissionSettingsActivity(context: Context) {
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:" + context.packageName)
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Meant for when the user returns from settings; both stored values must be present.
     * installApk posts any new dialog asynchronously, so the clearing below runs before that
     * dialog can store the pair again.
     */
    fun checkAndInstallUpdate(context: Context, bgInstallGuideUrl: String) {
        val file: File = mFile ?: return
        val authority: String = mAuthority ?: return
        installApk(context, bgInstallGuideUrl, file, authority)
        mFile = null; mAuthority = null
    }

    fun isUpgradingNow(): Boolean {
        return upgradeStatus == 1
    }

    /**
     * Does not touch upgradeStatus, downloadTask or the notification, and its listener parameter
     * shadows the shared field.
     */
    fun downloadQuickStart(
        uri: String,
        savePath: String,
        fileName: String,
        listener: TUpgradeQuickDownloadListener?
    ) {
        val task = GlobalScope.download(uri, fileName, savePath)
        task.state().onEach { state ->
            val stateName = when (state) {
                is State.None -> {
                    "None"
                }
                is State.Downloading -> {
                    "Downloading"
                }
                is State.Succeed -> {
                    // The task is removed on success and on failure, so the downloader no longer
                    // tracks it once it finishes.
                    task.remove(false)
                    listener?.onDownLoadComplete(fileName, savePath)
                    "Succeed"
                }
                is State.Failed -> {
                    task.remove(false)
                    listener?.onDownLoadFailed()
                    "Failed"
                }
                is State.Waiting -> {
                    "Waiting"
                }
                is State.Stopped -> {
                    "Stopped"
                }
            }
            log(stateName, "DownloadState")
            listener?.onDownLoadState(stateName, state.progress.percent())
        }.launchIn(GlobalScope)

        if (task.canStart()) {
            task.start()
        }
    }
}
