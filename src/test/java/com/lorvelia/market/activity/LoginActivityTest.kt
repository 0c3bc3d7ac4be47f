/*
 * Drives the login screen through its fields and button. A correct login starts the main web
 * screen and finishes this one, while empty fields and a wrong password each leave a toast and
 * start nothing. The account field drops spaces as text is set.
 */
package com.lorvelia.market.activity

import android.widget.EditText
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginActivityTest : AppTest() {
    /**
     * Launches a fresh screen on each call, so the attempts in one test share no field state. It
     * returns without waiting, so any network result must be awaited by the caller.
     */
    private fun typeAndLogin(account: String, password: String): LoginActivity {
        val activity = launch(LoginActivity::class.java)
        activity.findViewById<EditText>(R.id.et_account).setText(account)
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        activity.findViewById<android.view.View>(R.id.btn_login).performClick()
        return activity
    }

    @Test
    fun loginOpensTheMainWebScreenWithTheTicket() {
        val activity = typeAndLogin(ACCOUNT, PASSWORD)
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("isMainWebActivity", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyFieldsAndAWrongPasswordEachShowTheirMessage() {
        typeAndLogin("", PASSWORD)
        // The toast is checked right after the click with no idling, so empty fields are caught
        // synchronously on the click.
        assertEquals("请输入账号...", latestToast())
        typeAndLogin(ACCOUNT, "")
        assertEquals("请输入密码...", latestToast())
        val activity = typeAndLogin(ACCOUNT, "wrong")
        // The wrong password is only known from the server's reply, hence the wait for its toast.
        idleUntil { latestToast() == "账号或密码错误" }
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun spacesAreStrippedFromTheAccount() {
        val activity = launch(LoginActivity::class.java)
        val account = activity.findViewById<EditText>(R.id.et_account)
        account.setText("138 0000")
        // The text reads back without the space at once, so stripping happens as the text is set,
        // not at login.
        assertEquals("1380000", account.text.toString())
    }
}
