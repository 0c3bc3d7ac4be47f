/*
 * Callbacks for download progress, the saved file's name and path, and failure.
 */
package com.lorvelia.supreme.sdk.update

interface TUpgradeQuickDownloadListener {

    fun onDownLoadState(stateStr: String, progress: Double)

    fun onDownLoadComplete(fileName: String, savePath: String)

    fun onDownLoadFailed()

}
