package com.lorvelia.supreme.sdk.update.downloadx

import com.lorvelia.supreme.sdk.update.downloadx.core.DownloadTask
import kotlinx.coroutines.CoroutineScope

/**
 * A task that downloads [url] to File(savePath, saveName) in this scope once started.
 */
fun CoroutineScope.download(url: String, saveName: String, savePath: String): DownloadTask =
    DownloadTask(this, url, saveName, savePath)
