/*
 * Builds the customer WeChat dialog with ids only and no city name, inside a signed-in
 * LoginActivity. It clicks confirm and then runs the looper until the newest dialog shown is a
 * TConfirmShareInfoDialog.
 */
package com.lorvelia.market.dialog

import android.view.View
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.activity.LoginActivity
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class TCustomerWechatDialogTest : AppTest() {

    @Test
    fun linkMadeWithoutACityOpensTheShareDialog() {
        login()
        val activity = launch(LoginActivity::class.java)
        // The company name and the company, city and owner ids are all the builder is given before
        // the dialog is created and shown.
        TCustomerWechatDialog.Builder(activity).setCompanyName("福田星河装饰设计").setCompanyId(531090).setCityId(440304).setOwnerId(10001)
            .create().apply { show() }.findViewById<View>(R.id.btn_confirm_info).performClick()
        idleUntil { ShadowDialog.getLatestDialog() is TConfirmShareInfoDialog }
    }
}
