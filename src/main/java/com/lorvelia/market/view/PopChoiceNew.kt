/*
 * Popup menu for creating an on-site plan. Each of four entries opens WebActivity with the same
 * form path and a planType parameter from 0 to 3, then closes the popup. Taps outside the popup
 * close it because it is outside-touchable and has a background. The private helpers create a plan
 * through ApiTest, save a record status in shared preferences, or copy an mp3 into the cache
 * record folder, and each one closes the popup after acting. setOnClickListener lets a caller
 * replace the handlers of three entries.
 */
package com.lorvelia.market.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.lorvelia.market.R
import com.lorvelia.market.activity.WebActivity
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.util.ApiTest
import com.lorvelia.market.util.FileCopyTask
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils

import java.io.File

import kotlin.jvm.internal.Ref

/**
 *
 * Describe: 现场新建选择弹窗
 */
class PopChoiceNew(context: Context, width: Int, height: Int) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.pop_choice_new, null),
    width, height
) {
    init {
        val tvTest = contentView.findViewById<TextView>(R.id.tv_test)
        val tvAddMp3 = contentView.findViewById<TextView>(R.id.tv_add_mp3)
        val tvChanageRecorStatus = contentView.findViewById<TextView>(R.id.tv_change_record_status)
        val tvNormalSite = contentView.findViewById<TextView>(R.id.tv_nor_new)
        val tvCoachSite = contentView.findViewById<TextView>(R.id.tv_coach_new)
        val tvActiveSite = contentView.findViewById<TextView>(R.id.tv_active_company)
        val tvMessureSite = contentView.findViewById<TextView>(R.id.tv_mesure_house)

        //添加普通回访
        tvNormalSite.setOnClickListener { v ->
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("flag_load_url_path", "/fieldPlanForm")
            // Only planType differs across the four entries: 0 for normal, 1 for coaching, 2 for
            // house measuring and 3 for company activity, matching the labels above.
            intent.putExtra("flag_load_url_params", "&planType=0")
            // The intent is built with the constructor's context but started from the clicked
            // view's context.
            v.context.startActivity(intent)
            dismiss()
        }
        //添加教练思维回访
        tvCoachSite.setOnClickListener { v ->
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("flag_load_url_path", "/fieldPlanForm")
            intent.putExtra("flag_load_url_params", "&planType=1")
            v.context.startActivity(intent)
            dismiss()
        }
        //添加量房
        tvMessureSite.setOnClickListener { v ->
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("flag_load_url_path", "/fieldPlanForm")
            intent.putExtra("flag_load_url_params", "&planType=2")
            v.context.startActivity(intent)
            dismiss()
        }
        //公司活动
        tvActiveSite.setOnClickListener { v ->
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("flag_load_url_path", "/fieldPlanForm")
            intent.putExtra("flag_load_url_params", "&planType=3")
            v.context.startActivity(intent)
            dismiss()
        }

        isOutsideTouchable = true
        // PopupWindow closes on outside touches only when it has a background, and the empty
        // BitmapDrawable gives it one with nothing visible.
        setBackgroundDrawable(BitmapDrawable())
    }

    private fun createPlanAndDismiss(view: View) {
        // The popup is dismissed as soon as createPlan returns.
        ApiTest().createPlan()
        dismiss();
    }

    /**
     * 修改录音状态
     */
    private fun showIdInputDialog(context: Context, view: View) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("输入id")

        val input = EditText(context)
        builder.setView(input)

        // On confirm, the trimmed id is stored as a key with the value 1 in the per-user
        // record_list store, and a toast reports the change.
        builder.setPositiveButton("确定") { dialog, which ->
            val id = input.getText().toString().trim()
            TSDKSPUtils.getInstance(RecordUtil.getUserKey("record_list")).put(id, "1");
            Toast.makeText(context, "${id}状态修改为：1", Toast.LENGTH_LONG).show();
        }

        builder.setNegativeButton("取消") { dialog, which ->
            dialog.cancel();
        };

        val alertDialog = builder.create()
        alertDialog.show()

        // The popup closes right after the dialog is shown; the dialog is tied to the passed
        // context, not to the popup.
        dismiss();
    }

    /**
     * 复制录音
     */
    private fun showCopyDialog(context: Context, lastId: Ref.ObjectRef<String?>, view: View) {
        val builder = AlertDialog.Builder(context);
        builder.setTitle("输入id,生成对应的录音");

        val input = EditText(context);
        // The input starts from the stored idid value, falling back to the caller's lastId.
        lastId.element = TSDKSPUtils.getInstance("record_test_test").getString("idid", lastId.element);
        input.setText(lastId.element);
        builder.setView(input);

        builder.setPositiveButton("确定") { dialog, which ->
            val id = input.getText().toString();
            // lastId moves to id plus 1 in memory, so 41 becomes 42; text that is not a number
            // leaves it unchanged. Nothing writes it back to storage here.
            try {
                val i = id.toInt() + 1;
                lastId.element = "" + i;
            } catch (e: NumberFormatException) {
            }


            // The source is the fixed test file if it exists. Otherwise it is the largest file in
            // cache/record, and if that folder is missing or empty the source stays the fixed
            // path.
            var fold = File("/sdcard/record_test/record_test.mp3");
            if (!fold.exists()) {
                // 没有测试录音时，取缓存录音目录中最大的文件
                val recordDir = File(context.getCacheDir().getPath() + "/record/");
                if (recordDir.exists() && recordDir.isDirectory()) {
                    val files = recordDir.listFiles();
                    if (files != null && files.size > 0) {
                        var targetFile = files[0];
                        var size = targetFile.length();
                        var i = 1;
                        val length = files.size;
                        // A linear scan that keeps the longest file; on a tie the earlier file
                        // stays.
                        while (i < length) {
                            val file = files[i]
                            if (size < file.length()) {
                                targetFile = file;
                                size = file.length();
                            }
                            i++
                        }
                        fold = targetFile;
                    }
                }
            }

            // The target is cache/record/<id>.mp3, using the input text as typed, without
            // trimming.
            val file = File(context.getCacheDir().getPath() + "/record/" + id + ".mp3");
            val fileCopyTask = FileCopyTask(context, fold, file, object : FileCopyTask.OnFileCopyListener {
                override fun onFileCopySuccess() {
                    Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                }

                override fun onFileCopyError() {

                }
            })
            // FileCopyTask does the copy; only success shows a toast, and errors are ignored.
            fileCopyTask.execute();
        }

        builder.setNegativeButton("取消") { dialog, which -> dialog.cancel() };

        val alertDialog = builder.create();
        alertDialog.show();

        dismiss();
    }

    /**
     * Replaces the click handlers that init set on the normal, coaching and measuring entries, so
     * those entries run l instead of opening WebActivity; the company-activity entry keeps its own
     * handler.
     */
    fun setOnClickListener(l: View.OnClickListener) {
        contentView.findViewById<View>(R.id.tv_nor_new).setOnClickListener(l);
        contentView.findViewById<View>(R.id.tv_coach_new).setOnClickListener(l);
        contentView.findViewById<View>(R.id.tv_mesure_house).setOnClickListener(l);
    }
}
