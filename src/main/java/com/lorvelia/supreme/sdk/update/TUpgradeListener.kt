/*
 * Callbacks for download progress text and value, download completion and installation.
 */
package com.lorvelia.supreme.sdk.update

interface TUpgradeListener {

    fun onDownLoadState(stateStr: String, progress: Double)

    fun onDownloadComplete()

    fun onInstalled()

}
