package com.lorvelia.market.activity

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.haibin.calendarview.CalendarView
import com.lorvelia.market.AppTest
import com.lorvelia.market.R
import com.lorvelia.market.adapter.TCalendarTodoListAdapter
import com.lorvelia.market.model.CalendarTodoModel
import com.lorvelia.market.util.UploadProgressUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

class TCalendarTodoListActivityTest : AppTest() {
    private lateinit var activity: TCalendarTodoListActivity
    private lateinit var list: RecyclerView
    private val adapter get() = list.adapter as TCalendarTodoListAdapter
    private fun ids() = adapter.data.map { it.id }.toSet()

    @Before
    fun open() {
        login()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.RECORD_AUDIO, "android.permission.MICROPHONE",
            permission.READ_PHONE_STATE, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE,
            permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION)
        UploadProgressUtil.getInstance().setIsRefresh(true) // as the web screen that opens the calendar leaves it
        activity = launch(TCalendarTodoListActivity::class.java)
        list = activity.findViewById(R.id.rv_todo_activity_calendar_todo_list)
    }

    private fun plans() = JsonParser.parseString(server.records("plans")).asJsonArray.map { it.asJsonObject }
    private fun planIdsOn(day: LocalDate) = plans().filter {
        Instant.ofEpochSecond(it["planTime"].asLong).atZone(ZoneId.systemDefault()).toLocalDate() == day }.map { it["id"].asInt }.toSet()

    private fun row(planId: Int): View {
        val pos = adapter.headerLayoutCount + adapter.data.indexOfFirst { it.id == planId }
        list.scrollToPosition(pos)
        idleUntil { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun clickText(root: View, text: String): Boolean = when {
        root is TextView && root.text.toString() == text -> root.performClick()
        root is ViewGroup -> (0 until root.childCount).any { clickText(root.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun marksPlanDaysAndSignsInSignsOutDeletesAndSwitchesDay() {
        val today = LocalDate.now()
        idleUntil { ids() == planIdsOn(today) }
        val calendar = activity.findViewById<CalendarView>(R.id.calendar_view_activity_calendar_todo_list)
        val planDays = plans().map { Instant.ofEpochSecond(it["planTime"].asLong).atZone(ZoneId.systemDefault()).toLocalDate() }
            .filter { it.month == today.month && it.year == today.year }.map { it.dayOfMonth }.toSortedSet().toList()
        idleUntil { calendar.currentMonthCalendars.any { it.schemes.isNotEmpty() } }
        assertEquals(planDays, calendar.currentMonthCalendars.filter { it.schemes.isNotEmpty() }.map { it.day })

        // state 0: sign in opens the sign-in screen for a result
        row(9001).findViewById<View>(R.id.tv_sign_item_calendar_todo_started).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(START_FROM_TODO_LIST, signIn.requestCode)
        assertEquals(TScheduleSignInActivity::class.java.name, signIn.intent.component?.className)
        assertEquals(9001, signIn.intent.getIntExtra("planId", 0))
        assertEquals("福田星河装饰设计", signIn.intent.getStringExtra("customerName"))
        assertEquals("深圳市福田区福华三路88号", signIn.intent.getStringExtra("oldAddress"))

        // state 1: sign-out page, whose finishRecord result signs the plan out
        row(9002).findViewById<View>(R.id.tv_sign_item_calendar_todo_common).performClick()
        val page = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UPDATE_RECORD, page.requestCode)
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, Intent().putExtra("id", "531091").putExtra("planId", "9002"))
        idleUntil { adapter.data.firstOrNull { it.id == 9002 }?.state == 2 }
        assertEquals("签退成功", latestToast())
        assertEquals(2, plans().first { it["id"].asInt == 9002 }["state"].asInt)

        // delete after confirming
        row(9001).findViewById<View>(R.id.iv_delete).performClick()
        assertTrue(clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确认"))
        idleUntil { 9001 !in ids() }
        assertTrue(plans().none { it["id"].asInt == 9001 })

        // tapping another day of the month loads that day's plans
        val other = if (today.plusDays(1).month == today.month) today.plusDays(1) else today.minusDays(1)
        val cell = other.withDayOfMonth(1).dayOfWeek.value % 7 + other.dayOfMonth - 1
        val x = (cell % 7 + 0.5f) * calendar.width / 7
        val y = (cell / 7 + 0.5f) * calendar.height / 6
        val t = SystemClock.uptimeMillis()
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
        idleUntil { ids() == planIdsOn(other) }
    }

    @Test
    fun eachPlanStateGetsItsActions() {
        val at = LocalDate.now().atTime(9, 5).atZone(ZoneId.systemDefault()).toEpochSecond()
        fun plan(id: Int, state: Int) = CalendarTodoModel(id = id, state = state, customerId = 7, customerName = "客户$id",
            planType = 2, arriveAddress = "地址", arriveTime = at, leaveTime = at + 1860, duration = 1801, xaxis = 114.0, yaxis = 22.5)
        idleUntil { adapter.data.isNotEmpty() }
        adapter.refresh(listOf(plan(1, 3), plan(2, 4), plan(3, 5), plan(4, 6)))
        idleFor(50)
        val finished = row(1)
        assertEquals("签到:09:05", finished.findViewById<TextView>(R.id.tv_sign_in_time_item_calendar_todo_finished).text.toString())
        assertEquals("签退:09:36", finished.findViewById<TextView>(R.id.tv_sign_out_time_item_calendar_todo_finished).text.toString())
        assertEquals("拜访：31分钟", finished.findViewById<TextView>(R.id.tv_finish_time_item_calendar_todo_finished).text.toString())
        assertEquals(View.GONE, row(2).findViewById<View>(R.id.iv_delete).visibility)
        val restart = row(3)
        assertEquals(View.GONE, restart.findViewById<View>(R.id.iv_delete).visibility)
        restart.findViewById<TextView>(R.id.tv_sign_item_calendar_todo_started).run { assertEquals("重启计划", text.toString()); performClick() }
        val form = shadowOf(activity).nextStartedActivity
        assertEquals("/fieldPlanForm", form.getStringExtra("flag_load_url_path"))
        assertTrue(form.getStringExtra("flag_load_url_params")!!.contains("&customerId=7&"))
        assertTrue(form.getStringExtra("flag_load_url_params")!!.contains("&planType=2&"))
        val ongoing = row(4)
        assertEquals("签到", ongoing.findViewById<TextView>(R.id.tv_sign_item_calendar_todo_started).text.toString())
        assertEquals(View.VISIBLE, ongoing.findViewById<View>(R.id.iv_delete).visibility)
    }
}
