/*
 * Shows an upgrade prompt filled from a TUpdateInfo and, on confirm, starts the SDK download of
 * its package and reports download and install progress back through TRemoteRepository. The third
 * base constructor argument is true only when updateType is 2, and a null updateInfo gives false;
 * initView hides the cancel button when isForceUpdate is true. The confirm handler sets the
 * expected checksum and the listener on TSDKUpgrade before calling downloadStart, then shows a
 * toast and closes the dialog.
 */
package com.lorvelia.market.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lorvelia.market.R
import com.lorvelia.market.model.TUpdateInfo
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.supreme.sdk.log.TSDKLog
import com.lorvelia.supreme.sdk.update.TSDKUpgrade
import com.lorvelia.supreme.sdk.update.TUpgradeListener
import com.lorvelia.supreme.sdk.update.dialog.TBaseUpgradeDialog
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils

const val BG_INSTALL_GUIDE_URL = "https://static.example/te/osf/install_guide.gif"

class TUpgradeDialog(context: Context, private val updateInfo: TUpdateInfo?) : TBaseUpgradeDialog(
    context,
    R.layout.base_dialog_versions_update2,
    updateInfo?.updateType == 2
) {

    override fun initView(root: View, isForceUpdate: Boolean) {
        super.initView(root, isForceUpdate)
        root.findViewWithTag<View>("beta_cancel_button").apply {
            visibility = if (isForceUpdate) View.GONE else View.VISIBLE
        }.setOnClickListener {
            dialogDismiss()
        }
        root.findViewById<TextView>(R.id.tv_update_title).text = updateInfo?.updateTitle
        root.findViewById<TextView>(R.id.tv_update_content).text = updateInfo?.packageRemark
        root.findViewWithTag<View>("beta_confirm_button").setOnClickListener {
            TSDKUpgrade.md5ValueRemote = updateInfo?.packageCheck
            // A null packageUrl returns from the click handler after the listener is registered,
            // so no download, toast or dismiss happens; past that check updateInfo is non-null,
            // which lets the message read version.
            TSDKUpgrade.setUpgradeListener(object :TUpgradeListener {
                override fun onDownLoadState(stateStr: String, progress: Double) {

                }

                override fun onDownloadComplete() {
                    // Reports code 1 with the strategy id saved in preferences, or -1 when none
                    // was stored.
                    TRemoteRepository.updateReport(TSDKSPUtils.getInstance().getInt("updateStrategyId", -1), 1)
                    TSDKLog.d("TSDKUpgrade","下载成功")
                }

                override fun onInstalled() {
                    TRemoteRepository.updateReport(TSDKSPUtils.getInstance().getInt("updateStrategyId", -1), 2)
                    // Besides reporting code 2, installation leaves an "upgrade" flag set to true
                    // in preferences.
                    TSDKSPUtils.getInstance().putBoolean("upgrade",true)
                    TSDKLog.d("TSDKUpgrade","记录安装成功字段")
                }
            }).downloadStart(context,
                updateInfo?.packageUrl ?: return@setOnClickListener,
                BG_INSTALL_GUIDE_URL,
                R.mipmap.ic_launcher,
                "正在下载掌商兔 ${updateInfo.version}，请稍后...",
                false,
                "com.lorvelia.market.fileProvider",
                false
            )
            TSDKToastUtils.show("正在下载更新，请稍后...")
            dialogDismiss()
        }
    }

}
