/*
 * Builder holds the shared steps: it creates the dialog, a white rounded vertical root and the
 * window size, and each subclass fills the root through addContent before the root becomes the
 * content view. Message dialogs keep actions in parallel lists and route each tap to that action's
 * listener; checkable dialogs keep the checked index on the builder and restyle every row on each
 * tap.
 */
package com.mirovo.tmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Rounded dialog built in code: a message with action buttons (MessageDialogBuilder) or a list
 * with one checked item (CheckableDialogBuilder).
 */
public class TMUIDialog extends Dialog {

    /** Action property: a plain action. */
    public static final int ACTION_PROP_NEUTRAL = 1;
    /** Action property: a destructive action, drawn in red. */
    public static final int ACTION_PROP_NEGATIVE = 2;

    /**
     * Fully opaque ARGB color ints.
     */
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_ACTION = 0xFF0080FF;
    private static final int COLOR_NEGATIVE = 0xFFFA3E3E;

    public TMUIDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Requested before create() sets the content view, since a window feature must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public interface ActionListener {
        /**
         * index is the action's position among the addAction calls, starting at 0.
         */
        void onClick(TMUIDialog dialog, int index);
    }

    public abstract static class Builder {
        final Context context;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Adds the dialog's views to root; called once per create(), before root becomes the
         * content view.
         */
        abstract void addContent(TMUIDialog dialog, LinearLayout root);

        @NonNull
        public TMUIDialog create(int style) {
            TMUIDialog dialog = new TMUIDialog(context, style);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(12));
            root.setBackground(background);
            addContent(dialog, root);
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                // Transparent, so the root's rounded white background shows its corners.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                // The width is 80 dp narrower than the screen, capped at 320 dp; at density 3 on a
                // 1080 px screen that is min(1080 - 240, 960) = 840 px.
                window.setLayout(Math.min(screenWidth - dp(80), dp(320)), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        int dp(int value) {
            // Rounds to the nearest pixel: 12 dp at density 2.75 is 33.0, plus 0.5 gives 33.5,
            // truncated to 33.
            return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        /**
         * Shared row factory: 16 sp text with 20 dp side padding and 14 dp vertical padding;
         * callers override the padding where they need to.
         */
        TextView text(CharSequence content, int color, int gravity) {
            TextView view = new TextView(context);
            view.setText(content);
            view.setTextColor(color);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setGravity(gravity);
            view.setPadding(dp(20), dp(14), dp(20), dp(14));
            return view;
        }
    }

    public static class MessageDialogBuilder extends Builder {
        private CharSequence message;
        /**
         * Four parallel lists with one entry per action; addAction appends to all four, so index i
         * means the same action in each.
         */
        private final List<CharSequence> actionTexts = new ArrayList<>();
        private final List<Integer> actionIcons = new ArrayList<>();
        private final List<Integer> actionProps = new ArrayList<>();
        private final List<ActionListener> actionListeners = new ArrayList<>();

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder addAction(CharSequence text, ActionListener listener) {
            // A plain action with no icon.
            return addAction(0, text, ACTION_PROP_NEUTRAL, listener);
        }

        /**
         * iconRes 0 means no icon; prop ACTION_PROP_NEGATIVE draws the action in red.
         */
        public MessageDialogBuilder addAction(int iconRes, CharSequence text, int prop, ActionListener listener) {
            actionTexts.add(text);
            actionIcons.add(iconRes);
            actionProps.add(prop);
            actionListeners.add(listener);
            return this;
        }

        @Override
        void addContent(TMUIDialog dialog, LinearLayout root) {
            TextView messageView = text(message, COLOR_TEXT, Gravity.CENTER);
            // Replaces the padding from text() with wider space around the message.
            messageView.setPadding(dp(24), dp(28), dp(24), dp(24));
            root.addView(messageView);
            LinearLayout actions = new LinearLayout(context);
            // The actions sit in one horizontal row, pushed to the end edge.
            actions.setGravity(Gravity.END);
            for (int i = 0; i < actionTexts.size(); i++) {
                // Copied on each iteration, so each click listener keeps its own index.
                int index = i;
                int color = actionProps.get(i) == ACTION_PROP_NEGATIVE ? COLOR_NEGATIVE : COLOR_ACTION;
                TextView action = text(actionTexts.get(i), color, Gravity.CENTER);
                action.setCompoundDrawablesRelativeWithIntrinsicBounds(actionIcons.get(i), 0, 0, 0);
                action.setOnClickListener(v -> {
                    ActionListener listener = actionListeners.get(index);
                    // A tap does not dismiss the dialog by itself; the listener must call dismiss.
                    // With a null listener the tap does nothing.
                    if (listener != null) {
                        listener.onClick(dialog, index);
                    }
                });
                actions.addView(action);
            }
            root.addView(actions);
        }
    }

    public static class CheckableDialogBuilder extends Builder {
        /**
         * Starts empty, so a builder without addItems shows no rows.
         */
        private CharSequence[] items = new CharSequence[0];
        private DialogInterface.OnClickListener listener;
        /**
         * -1 means no item is checked; any index outside the items has the same effect.
         */
        private int checkedIndex = -1;

        public CheckableDialogBuilder(Context context) {
            super(context);
        }

        public CheckableDialogBuilder setCheckedIndex(int checkedIndex) {
            this.checkedIndex = checkedIndex;
            return this;
        }

        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            // Replaces any earlier items and listener rather than adding to them.
            this.items = items;
            this.listener = listener;
            return this;
        }

        /**
         * Each item shows a check mark when it is the checked one. A tap checks it and calls the
         * listener with its index.
         */
        @Override
        void addContent(TMUIDialog dialog, LinearLayout root) {
            root.setPadding(0, dp(8), 0, dp(8));
            // Shared by every row's click listener, so a single tap can restyle all rows.
            List<TextView> views = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                int index = i;
                TextView item = text(items[i], COLOR_TEXT, Gravity.CENTER_VERTICAL | Gravity.START);
                item.setCompoundDrawablePadding(dp(8));
                views.add(item);
                item.setOnClickListener(v -> {
                    // Stored on the builder, so the choice carries over to any later create() from
                    // the same builder.
                    checkedIndex = index;
                    updateChecks(views);
                    if (listener != null) {
                        listener.onClick(dialog, index);
                    }
                });
                root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Applies the starting checkedIndex before the dialog is shown.
            updateChecks(views);
        }

        private void updateChecks(List<TextView> views) {
            for (int i = 0; i < views.size(); i++) {
                TextView view = views.get(i);
                boolean checked = i == checkedIndex;
                view.setTextColor(checked ? COLOR_ACTION : COLOR_TEXT);
                // The check mark goes at the end edge, and unchecked rows have theirs cleared.
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                        checked ? android.R.drawable.checkbox_on_background : 0, 0);
            }
        }
    }
}
