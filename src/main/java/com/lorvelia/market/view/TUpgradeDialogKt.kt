@file:JvmName("TUpgradeDialogKt")

package com.lorvelia.market.view

/**
 * Passed to downloadStart right after the package URL.
 */
const val BG_INSTALL_GUIDE_URL = "https://static.example/te/osf/install_guide.gif"
