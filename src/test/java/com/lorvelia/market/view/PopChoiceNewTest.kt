/*
 * Checks the new-plan popup on TCalendarTodoListActivity. Each of four entries must open
 * WebActivity on the /fieldPlanForm path with its own planType and close the popup. Permissions
 * are granted and the user logged in before the activity is launched.
 */
package com.lorvelia.market.view

import android.Manifest.permission
import android.view.View
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.activity.TCalendarTodoListActivity
import com.lorvelia.market.activity.WebActivity
import com.obtenor.tmui.common.actionbar.TBaseActionBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PopChoiceNewTest : AppTest() {

    @Test
    fun eachNewPlanEntryOpensThePlanFormWithItsType() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(permission.RECORD_AUDIO, "android.permission.MICROPHONE", permission.READ_PHONE_STATE,
            permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE)
        login()
        val calendar = launch(TCalendarTodoListActivity::class.java)
        val newButton = calendar.findViewById<TBaseActionBar>(R.id.ab_activity_calendar_todo_list).tvRight
        // The pairs map entry views to planType 0 to 3, and each turn reopens the popup from the
        // action bar's right text.
        for ((entry, planType) in listOf(R.id.tv_nor_new to 0, R.id.tv_coach_new to 1, R.id.tv_mesure_house to 2, R.id.tv_active_company to 3)) {
            newButton.performClick()
            // The latest popup is read after every click, so each turn asserts on the popup it
            // just opened.
            val pop = shadowOf(app).latestPopupWindow
            pop.contentView.findViewById<View>(entry).performClick()
            val form = shadowOf(calendar).nextStartedActivity
            assertEquals(WebActivity::class.java.name, form.component?.className)
            assertEquals("/fieldPlanForm", form.getStringExtra("flag_load_url_path"))
            assertEquals("&planType=$planType", form.getStringExtra("flag_load_url_params"))
            assertFalse(pop.isShowing)
        }
    }
}
