/*
 * Base activity that calls RecordUtil.onResume with true when it resumes and false when it pauses,
 * each time after the superclass call.
 */
package com.lorvelia.market.base

import androidx.appcompat.app.AppCompatActivity

import com.lorvelia.market.record.RecordUtil

open class BaseActivity : AppCompatActivity() {
    override fun onPause() {
        super.onPause()
        RecordUtil.onResume(false)
    }

    override fun onResume() {
        super.onResume()
        RecordUtil.onResume(true)
    }
}
