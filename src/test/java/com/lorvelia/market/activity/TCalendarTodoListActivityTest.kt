/*
 * Tests the plan calendar against the plans the server records. The day's list must hold exactly
 * that day's plan ids, and the month view must mark the days that have plans. Plans are signed in,
 * signed out through a returned result, deleted after a confirm, and another day is tapped. A
 * second test feeds hand-made plans in states 3 to 6 and checks each row's texts and buttons.
 */
package com.lorvelia.market.activity

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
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
    /**
     * A getter rather than a stored value, because list is only assigned in open(); reading it
     * while the test object is built would throw for the uninitialized lateinit.
     */
    private val adapter get() = list.adapter as TCalendarTodoListAdapter
    private fun ids() = adapter.data.map { it.id }.toSet()
    /**
     * Parsed afresh on each call, so it reflects sign-outs and deletions made during the test.
     */
    private fun plans() = JsonParser.parseString(server.records("plans")).asJsonArray.map { it.asJsonObject }
    /**
     * planTime is in epoch seconds and is turned into a date in the device's zone, the same zone
     * LocalDate.now() uses in the tests.
     */
    private fun dayOf(plan: com.google.gson.JsonObject) = Instant.ofEpochSecond(plan["planTime"].asLong).atZone(ZoneId.systemDefault()).toLocalDate()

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

    /**
     * A plan's adapter position is its data index plus the header count. The list is scrolled
     * there and idled until a view holder is bound, because RecyclerView binds only laid-out
     * positions.
     */
    private fun row(planId: Int): View {
        val pos = adapter.headerLayoutCount + adapter.data.indexOfFirst { it.id == planId }
        list.scrollToPosition(pos)
        idleUntil { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    @Test
    fun marksPlanDaysAndSignsInSignsOutDeletesAndSwitchesDay() {
        val today = LocalDate.now()
        // Compared as sets, so the list's order does not matter, only that it holds exactly
        // today's plans.
        idleUntil { ids() == plans().filter { dayOf(it) == today }.map { it["id"].asInt }.toSet() }
        val calendar = activity.findViewById<CalendarView>(R.id.calendar_view_activity_calendar_todo_list)
        idleUntil { calendar.currentMonthCalendars.any { it.schemes.isNotEmpty() } }
        // The current month's plan days, deduplicated and ascending, must equal the marked days in
        // the order the calendar lists them.
        assertEquals(plans().map { dayOf(it) }.filter { it.withDayOfMonth(1) == today.withDayOfMonth(1) }.map { it.dayOfMonth }.toSortedSet().toList(),
            calendar.currentMonthCalendars.filter { it.schemes.isNotEmpty() }.map { it.day })

        row(9001).findViewById<View>(R.id.tv_sign_item_calendar_todo_started).performClick()
        // The page starts after the click's work runs, so the test peeks until it exists before
        // taking it.
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(START_FROM_TODO_LIST, signIn.requestCode)
        assertEquals(TScheduleSignInActivity::class.java.name, signIn.intent.component?.className)
        assertEquals(9001, signIn.intent.getIntExtra("planId", 0))
        assertEquals("福田星河装饰设计", signIn.intent.getStringExtra("customerName"))
        assertEquals("深圳市福田区福华三路88号", signIn.intent.getStringExtra("oldAddress"))

        // signed in: the sign-out page's finishRecord result signs the plan out
        row(9002).findViewById<View>(R.id.tv_sign_item_calendar_todo_common).performClick()
        val page = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UPDATE_RECORD, page.requestCode)
        // receiveResult feeds the result to the request that started the page. The extras are
        // strings, in the same shape the web page's finishRecord sends back.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, Intent().putExtra("id", "531091").putExtra("planId", "9002"))
        idleUntil { adapter.data.firstOrNull { it.id == 9002 }?.state == 2 }
        assertEquals("签退成功", latestToast())
        assertEquals(2, plans().first { it["id"].asInt == 9002 }["state"].asInt)

        row(9001).findViewById<View>(R.id.iv_delete).performClick()
        val found = ArrayList<View>()
        // findViewsWithText also matches views whose text merely contains the word, so the exact
        // match is picked on the next line.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(found, "确认", View.FIND_VIEWS_WITH_TEXT)
        found.first { (it as TextView).text == "确认" }.performClick()
        idleUntil { 9001 !in ids() }
        assertTrue(plans().none { it["id"].asInt == 9001 })

        // Picks a day in today's month so its cell lies in the shown grid: tomorrow, or yesterday
        // when today is the month's last day.
        val other = if (today.plusDays(1).month == today.month) today.plusDays(1) else today.minusDays(1)
        // dayOfWeek.value % 7 puts Sunday at 0, which is the first day's column, and dayOfMonth -
        // 1 adds the day's offset. For example, a month starting on Wednesday (3) gives day 10
        // cell 3 + 9 = 12: column 5, row 1.
        val cell = other.withDayOfMonth(1).dayOfWeek.value % 7 + other.dayOfMonth - 1 // Sunday-first grid of 7 x 6
        // The tap goes to the cell's centre, taking the view as split evenly into 7 columns and 6
        // rows.
        val x = (cell % 7 + 0.5f) * calendar.width / 7
        val y = (cell / 7 + 0.5f) * calendar.height / 6
        // A DOWN and an UP at the same point act as a tap on that day.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        idleUntil { ids() == plans().filter { dayOf(it) == other }.map { it["id"].asInt }.toSet() }
    }

    @Test
    fun eachPlanStateGetsItsActions() {
        // Today at 09:05 in epoch seconds, which is the sign-in time the finished row must show.
        val at = LocalDate.now().atTime(9, 5).atZone(ZoneId.systemDefault()).toEpochSecond()
        // leaveTime is 1860 s (31 min) after arrival, so sign-out reads 09:36. A duration of 1801
        // s is just past 30 minutes, and the row is expected to say 31.
        fun plan(id: Int, state: Int) = CalendarTodoModel(id = id, state = state, customerId = 7, planType = 2,
            arriveTime = at, leaveTime = at + 1860, duration = 1801)
        idleUntil { adapter.data.isNotEmpty() }
        // The test waits for the screen's own load first, so that load cannot arrive later and
        // replace these four plans in states 3, 4, 5 and 6.
        adapter.refresh(listOf(plan(1, 3), plan(2, 4), plan(3, 5), plan(4, 6)))
        fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
        val finished = row(1)
        assertEquals("签到:09:05", text(finished, R.id.tv_sign_in_time_item_calendar_todo_finished))
        assertEquals("签退:09:36", text(finished, R.id.tv_sign_out_time_item_calendar_todo_finished))
        assertEquals("拜访：31分钟", text(finished, R.id.tv_finish_time_item_calendar_todo_finished))
        assertEquals(View.GONE, row(2).findViewById<View>(R.id.iv_delete).visibility)
        assertEquals(View.GONE, row(3).findViewById<View>(R.id.iv_delete).visibility)
        assertEquals("重启计划", text(row(3), R.id.tv_sign_item_calendar_todo_started))
        row(3).findViewById<View>(R.id.tv_sign_item_calendar_todo_started).performClick()
        val form = shadowOf(activity).nextStartedActivity
        assertEquals("/fieldPlanForm", form.getStringExtra("flag_load_url_path"))
        // customerId 7 is passed among the form's URL parameters, with & on both sides.
        assertTrue(form.getStringExtra("flag_load_url_params")!!.contains("&customerId=7&"))
        assertEquals("签到", text(row(4), R.id.tv_sign_item_calendar_todo_started))
        assertEquals(View.VISIBLE, row(4).findViewById<View>(R.id.iv_delete).visibility)
    }
}
