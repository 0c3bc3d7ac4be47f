/*
 * Shows app-wide feedback as a single custom-layout toast. The comment and collect variants draw a
 * random phrase from InteractionRandomWordsUtil, the other variant shows caller text, and a
 * positive coin count adds a coin icon and amount. Every public toast entry goes through didShow.
 * It rebuilds the shared Toast via checkToastExist, fills the shared inflated view, wraps the
 * toast's internal handler through reflection in hook, and then shows it on the main thread. The
 * static toast and view are shared by all callers, so each call cancels the previous toast.
 * showSnackbar is a separate path that does not touch that state.
 */
package com.obtenor.tmui.common.toast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;
import com.obtenor.tmui.common.R;
import com.obtenor.tmui.common.utils.FContext;
import com.obtenor.tmui.common.utils.InteractionRandomWordsUtil;
import com.obtenor.tmui.common.utils.ToolUtil;

import java.lang.reflect.Field;

/**
 * 统一toast入口
 */
public class InteractionToast {

    /**
     * Bottom offset of 75dp, converted to pixels once at class load using the context from
     * FContext.
     */
    private static final int DP_BOTTOM = ToolUtil.dpToPx(FContext.get(), 75f);

    /**
     * The comment and collect types pick a random phrase and ignore caller text; the other type
     * displays the caller's text.
     */
    private enum ToastType {
        comment,
        collect,
        other
    }

    private static Toast mToast;
    private static View toastView;

    /**
     * Reflective handles for the toast's private mTN field and the mHandler field declared on that
     * field's type; they stay null if the lookup fails, and hook then does nothing.
     */
    private static Field sField_TN;
    private static Field sField_TN_Handler;

    static {
        try {
            sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
        } catch (Exception e) {
        }
    }

    public static void showCollectSuccessToast(int coinCount) {
        didShow(coinCount, null, ToastType.collect, false);
    }

    public static void showCommentSuccessToast(int coinCount) {
        didShow(coinCount, null, ToastType.comment, false);
    }

    public static void show(int coinCount, String text){
        didShow(coinCount, text, ToastType.other, false);
    }

    public static void show(String text) {
        didShow(0, text, ToastType.other, false);
    }

    public static void showWhenMessageIdle(String text) {
        didShow(0, text, ToastType.other, true);
    }

    /**
     * An unknown resource id makes getString throw, and the catch drops the toast instead of
     * crashing the caller.
     */
    public static void show(@StringRes int strId) {
        try {
            didShow(0, FContext.get().getResources().getString(strId), ToastType.other, false);
        } catch (Exception e) {
        }
    }

    private static void didShow(int coinCount, String text, ToastType toastType, boolean isWhenMessageIdle) {
        // Only the other type depends on text: null or "" returns early there, while comment and
        // collect still show.
        if (checkEmptyMsg(text) && toastType == ToastType.other) {
            return;
        }

        // Must run before the findViewById calls, since it creates mToast on first use and
        // otherwise replaces it.
        checkToastExist();

        TextView title = mToast.getView().findViewById(R.id.tvToastContent);
        ImageView ivRabbitCoin = mToast.getView().findViewById(R.id.ivRabbitCoin);
        TextView tvCoinAmount = mToast.getView().findViewById(R.id.tvCoinAmount);

        // Example: coinCount 3 shows the icon and the rabbit_coin_amount_str format applied to
        // "3"; 0 or negative hides both, so coins from an earlier call do not linger on the reused
        // view.
        if (coinCount > 0) {
            if (tvCoinAmount.getVisibility() == View.GONE) {
                tvCoinAmount.setVisibility(View.VISIBLE);
            }
            if (ivRabbitCoin.getVisibility() == View.GONE) {
                ivRabbitCoin.setVisibility(View.VISIBLE);
            }
            tvCoinAmount.setText(FContext.get().getResources().getString(R.string.rabbit_coin_amount_str, String.valueOf(coinCount)));
        } else {
            if (tvCoinAmount.getVisibility() == View.VISIBLE) {
                tvCoinAmount.setVisibility(View.GONE);
            }
            if (ivRabbitCoin.getVisibility() == View.VISIBLE) {
                ivRabbitCoin.setVisibility(View.GONE);
            }
        }

        switch (toastType) {
            case comment:
                title.setText(InteractionRandomWordsUtil.mInstance.getRandomCommentSucessToastContent());
                break;
            case collect:
                title.setText(InteractionRandomWordsUtil.mInstance.getRandomCollectionSucessToastContent());
                break;
            case other:
                if (text != null) {
                    title.setText(text);
                }
            default:
                break;
        }

        // Wrapping before show means exceptions raised while the toast dispatches its own messages
        // are logged instead of propagating.
        hook(mToast);
        // Toast.show 必须在主线程执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (isWhenMessageIdle) {
                // Returning false removes the idle handler after its first run, so the toast shows
                // once when the main queue next goes idle.
                Looper.myQueue().addIdleHandler(() -> {
                    mToast.show();
                    return false;
                });
            } else {
                mToast.show();
            }
        } else {
            // From other threads the toast is posted to the main looper and the idle option is not
            // applied; the lambda reads mToast when it runs, so a newer call made in between shows
            // its own toast instead.
            new Handler(Looper.getMainLooper()).post(() -> mToast.show());
        }
    }

    private static void checkToastExist() {
        if(mToast == null){
            mToast = Toast.makeText(FContext.get(), null, Toast.LENGTH_LONG);
            // makeText sets LONG, which is then overridden to SHORT.
            mToast.setDuration(Toast.LENGTH_SHORT);
            toastView = LayoutInflater.from(FContext.get()).inflate(R.layout.layout_rabbit_coin_toast, null);
            mToast.setView(toastView);
            mToast.setGravity(Gravity.BOTTOM, 0, DP_BOTTOM);
        }else{
            // Cancelling hides any toast still on screen; the fresh Toast reuses the inflated
            // toastView, so the text didShow sets replaces the previous content.
            mToast.cancel();
            mToast = Toast.makeText(FContext.get(), null, Toast.LENGTH_LONG);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(toastView);
            mToast.setGravity(Gravity.BOTTOM, 0, DP_BOTTOM);
        }
    }

    /**
     * True for both null and an empty string.
     */
    public static boolean checkEmptyMsg(String content) {
        if (TextUtils.isEmpty(content))
            return true;
        return false;
    }

    public static boolean checkEmptyMsg(@StringRes int strId) {
        String content = FContext.get().getResources().getString(strId);
        if (TextUtils.isEmpty(content))
            return true;
        return false;
    }

    /**
     * Forwards handleMessage to the original handler and catches any Exception thrown during
     * dispatch, logging it instead.
     */
    private static class SafelyHandlerWarpper extends Handler {

        private Handler impl;

        public SafelyHandlerWarpper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                Log.e("com.lorvelia.housekeeper", "InteractionToast 兜住了 e =" + e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg);
        }
    }

    /**
     * 用捕获异常的 Handler 代理 Toast 内部的 mHandler
     */
    private static void hook(Toast toast) {
        try {
            // If either reflective field is null or access fails, the exception is swallowed and
            // the toast keeps its original handler.
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            sField_TN_Handler.set(tn, new SafelyHandlerWarpper(preHandler));
        } catch (Exception e) {
        }
    }

    /**
     * 显示 Snackbar 提示
     * Snackbar 默认显示在底部 可带 action 按钮
     *
     * @param parentView 用于查找 Snackbar 父布局的 View
     * @param text       Snackbar 显示的文字
     */
    public static void showSnackbar(View parentView, String text) {
        // The action's listener is empty; clicking the button only dismisses the bar.
        Snackbar.make(parentView, text, Snackbar.LENGTH_LONG)
                .setAction("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }
}
