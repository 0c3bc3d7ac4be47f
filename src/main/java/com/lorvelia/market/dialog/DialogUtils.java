/*
 * Confirmation dialogs. showFinishDialog picks the wording for ending a recording and delegates to
 * showDialog, which fills a custom centered BottomUpDialog and reports taps as 1 or 2 through the
 * callback. showDefDialog builds a standard two-button AlertDialog with default labels.
 */
package com.lorvelia.market.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvelia.market.R;
import com.lorvelia.market.record.RecordUtil;
import com.lorvelia.market.view.BottomUpDialog;

public class DialogUtils {

    public static void showFinishDialog(Context context, String id,
                                        DialogInterface.OnClickListener listener) {
        String title = "是否结束录音";
        String subtitle = "";
        String cancelText = "取消";
        String okText = "结束";
        // The replace-recording title appears only when an id is given, a recording is running,
        // and that recording belongs to a different plan id. The subtitle stays empty, so
        // showDialog hides that line.
        if (!TextUtils.isEmpty(id) && RecordUtil.isRecording() && !TextUtils.equals(RecordUtil.getLastRecordPlanId(), id)) {
            title = "是否结束上一个录音，开始当前新的录音";
        }
        showDialog(context, title, subtitle, okText, cancelText, listener);
    }

    /**
     * 从下往上弹出大框
     * **/
    public static void showDialog(Context context, String myTitle, String sub, String myOk, String myCancel, DialogInterface.OnClickListener callback) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.record_stop_dialog, null);
        final BottomUpDialog dialog = new BottomUpDialog(context, contentView, Gravity.CENTER);
        // Touches outside are ignored, leaving the two buttons as the on-screen ways to close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView cancel = contentView.findViewById(R.id.tv_cancel);
        cancel.setText(myCancel);
        TextView ok = contentView.findViewById(R.id.tv_ok);
        ok.setText(myOk);
        TextView title = contentView.findViewById(R.id.tv_title);
        title.setText(myTitle);
        TextView titleSub = contentView.findViewById(R.id.tv_title_sub);
        // An empty or null subtitle hides its line entirely instead of leaving a blank gap.
        if (TextUtils.isEmpty(sub)) {
            titleSub.setVisibility(View.GONE);
        } else {
            titleSub.setText(sub);
        }

        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets 2 for cancel and 1 for ok, not DialogInterface's BUTTON_
                // constants, and it runs before dismiss.
                if (callback != null) callback.onClick(dialog, 2);
                dialog.dismiss();
            }
        });
        //确定
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onClick(dialog, 1);
                dialog.dismiss();
            }
        });
    }


    public static void showDefDialog(Context context, String conent) {
        // Passes an empty title and null labels and callbacks, so the dialog shows only the
        // message with the default cancel and acknowledge buttons.
        showDefDialog(context, "", conent, null, null, null, null);
    }

    public static void showDefDialog(Context context, String title, String conent, String rightOKStr,
                                     final DialogInterface.OnClickListener rightOKCallback,
                                     String leftCacelStr,
                                     final DialogInterface.OnClickListener leftCancelCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(conent);
        // Empty or null labels fall back to the defaults; with a null callback the button still
        // closes the dialog.
        builder.setNegativeButton(TextUtils.isEmpty(leftCacelStr) ? "取消" : leftCacelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (leftCancelCallback != null) leftCancelCallback.onClick(dialog, which);
            }
        });
        builder.setPositiveButton(TextUtils.isEmpty(rightOKStr) ? "知道了" : rightOKStr,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Here which carries the framework button constants, unlike showDialog's 1 and 2.
                if (rightOKCallback != null) rightOKCallback.onClick(dialog, which);
            }
        });
        builder.show();
    }
}
