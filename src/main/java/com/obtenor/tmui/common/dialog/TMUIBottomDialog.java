/*
 * A subclass supplies only its layout; onCreate drops the title, onCreateView inflates the layout,
 * and onStart, once the dialog window exists, pins it to the bottom at full width.
 */
package com.obtenor.tmui.common.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Full-width dialog fragment at the bottom of the screen showing getLayoutRes(). Set the fragment
 * manager once, then show() as often as needed; a showing dialog is not shown twice.
 */
public abstract class TMUIBottomDialog extends DialogFragment {

    private FragmentManager fragmentManager;

    @LayoutRes
    public abstract int getLayoutRes();

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void show() {
        // Skipped without a manager, when already added, which would add the same fragment twice,
        // or after the manager saved state, where committing the show would throw
        // IllegalStateException.
        if (fragmentManager == null || isAdded() || fragmentManager.isStateSaved()) {
            return;
        }
        show(fragmentManager, getClass().getSimpleName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment puts the returned view into the dialog
        // itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // Transparent window background so only the layout's own background shows; set after
            // super.onStart, which shows the dialog.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
