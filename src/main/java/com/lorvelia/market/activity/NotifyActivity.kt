/*
 * Shows a notification as a dialog-style activity built from intent extras. Type 0 shows a title,
 * HTML-rendered content and, when a URL is present, a detail button. Any other type shows only an
 * image with 10 dp rounded corners, which opens the URL when tapped. Both paths finish this
 * activity before starting WebActivity with the URL, and onDestroy then reports the notification
 * id through TRemoteRepository.
 */
package com.lorvelia.market.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorvelia.market.R
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.supreme.sdk.net.Error
import com.lorvelia.supreme.sdk.net.callback.ReqCallback
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils

class NotifyActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dlg_notify)
        // Touches outside the window do not close it, matching the ignored back press.
        setFinishOnTouchOutside(false)
        val title = intent.getStringExtra("extras_notify_title")
        val content = intent.getStringExtra("extras_notify_content")
        // Defaults to an empty string, so the startsWith check below needs no null handling.
        val pic = intent.getStringExtra("extras_notify_pic_url") ?: ""
        val type = intent.getIntExtra("extras_notify_type", 0)
        val url = intent.getStringExtra("extras_notify_url")

        val ivPic = findViewById<ImageView>(R.id.iv_pic)
        findViewById<View>(R.id.iv_close).setOnClickListener { finish() }
        if (type == 0) {
            ivPic.visibility = View.GONE
            findViewById<View>(R.id.rl_txt).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title).text = title
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(content)
            // Hidden for a null or empty URL, so the click listener below can only be reached when
            // a URL exists.
            findViewById<View>(R.id.btn_detail).visibility =
                if (TextUtils.isEmpty(url)) View.GONE else View.VISIBLE
            findViewById<View>(R.id.btn_detail).setOnClickListener {
                finish()
                startActivity(
                    Intent(this, WebActivity::class.java).putExtra(
                        "flag_load_url_host", url
                    )
                )
            }
        } else {
            ivPic.visibility = View.VISIBLE
            findViewById<View>(R.id.rl_txt).visibility = View.GONE
            if (pic.startsWith("http")) {
                Glide.with(this).asBitmap().load(pic)
                    .transform(RoundedCorners(TSDKDensityUtils.dip2px(10))).into(ivPic)
            } else {
                Glide.with(this).asBitmap().load("https://$pic")
                    .transform(RoundedCorners(TSDKDensityUtils.dip2px(10))).into(ivPic)
            }

            ivPic.setOnClickListener {
                // Without a URL a tap does nothing and the dialog stays open.
                if (!TextUtils.isEmpty(url)) {
                    finish()
                    startActivity(
                        Intent(
                            this,
                            WebActivity::class.java
                        ).putExtra("flag_load_url_host", url)
                    )
                }
            }
        }
    }

    // Back presses are ignored; the dialog closes only through its own buttons
    override fun onBackPressed() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Falls back to -1 when the extra is missing, and that value is still reported.
        val id = intent.getIntExtra("extras_notify_id", -1)
        TRemoteRepository.updateRecord(id, object : ReqCallback<Int>() {
            override fun onSuccess(data: Int?) {

            }

            override fun onError(error: Error?) {
                // A failed report is only logged; nothing retries it.
                Log.e("error", "上报失败");
            }
        });
    }
}
