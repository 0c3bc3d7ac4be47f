/*
 * The builder gathers a content view and wires clicks and text on its child views; create() then
 * makes the dialog with that content, a transparent window background and the chosen cancel
 * behavior.
 */
package com.mirovo.tmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * Dialog showing a caller's content view on a transparent window without a title. Window sizes
 * are left to the caller (after show()).
 */
public class TMUICommonDialog extends Dialog {

    public TMUICommonDialog(@NonNull Context context) {
        super(context);
        // Must run before any content is set, which is why it sits in the constructor, ahead of
        // create() calling setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Builds a TMUICommonDialog. The id operations act on the content view, so the content view or
     * layout is set first.
     */
    public static class TMUICommonDialogBuilder {
        private final Context context;
        private View contentView;
        /**
         * Both default to true, so the back key and outside taps dismiss the dialog unless turned
         * off.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public TMUICommonDialogBuilder(Context context) {
            this.context = context;
        }

        public TMUICommonDialogBuilder setContentView(View view) {
            contentView = view;
            return this;
        }

        public TMUICommonDialogBuilder setLayout(@LayoutRes int layoutRes) {
            // Inflated without a parent, so the layout root's own layout_ attributes have no
            // container to apply to.
            contentView = LayoutInflater.from(context).inflate(layoutRes, null);
            return this;
        }

        /**
         * A later setLayout or setContentView replaces the content view, and listeners attached to
         * the old one are lost.
         */
        public TMUICommonDialogBuilder setOnClickListener(@IdRes int id, View.OnClickListener listener) {
            View view = contentView == null ? null : contentView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
            return this;
        }

        public TMUICommonDialogBuilder setText(@IdRes int id, CharSequence text) {
            View view = contentView == null ? null : contentView.findViewById(id);
            // Views that are not TextViews, and missing ones, are left unchanged.
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }

        public TMUICommonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TMUICommonDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        @NonNull
        public TMUICommonDialog create() {
            TMUICommonDialog dialog = new TMUICommonDialog(context);
            if (contentView != null) {
                // With no content view, the dialog gets no content.
                dialog.setContentView(contentView);
            }
            Window window = dialog.getWindow();
            if (window != null) {
                // Transparent, so only the content view's own background shows around its shape.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
