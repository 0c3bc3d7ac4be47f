/*
 * Inflates the permission rationale dialog layout with no parent and looks up its header image,
 * title, description and two button views by id once, in the private constructor, so inflate() is
 * the only way to get an instance and getRoot() hands back the inflated tree.
 */
package com.lorvelia.supreme.sdk.update.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.supreme.sdk.update.R;

/**
 * View binding of layout t_permission_rational_dialog_layout.
 */
public final class TPermissionRationalDialogLayoutBinding {
    private final View rootView;
    public final ImageView ivHeader;
    public final TextView tvTitle;
    public final TextView tvDes;
    public final TextView positiveBtn;
    /**
     * Typed as a plain View, so the layout may use any view class for this id.
     */
    public final View negativeBtn;

    private TPermissionRationalDialogLayoutBinding(View rootView) {
        this.rootView = rootView;
        ivHeader = rootView.findViewById(R.id.iv_header);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvDes = rootView.findViewById(R.id.tv_des);
        positiveBtn = rootView.findViewById(R.id.positive_btn);
        negativeBtn = rootView.findViewById(R.id.negative_btn);
    }

    public View getRoot() {
        return rootView;
    }

    public static TPermissionRationalDialogLayoutBinding inflate(LayoutInflater inflater) {
        return new TPermissionRationalDialogLayoutBinding(inflater.inflate(R.layout.t_permission_rational_dialog_layout, null, false));
    }
}
