/*
 * Holds the inflated top-dialog layout and its tv_content text view. inflate builds the view tree
 * without a parent and passes it to bind, which looks up the text view and fails at once if the
 * layout lacks it.
 */
package com.lorvelia.supreme.sdk.permission.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorvelia.supreme.sdk.permission.R;

/**
 * View binding of t_permission_top_dialog_layout.
 */
public final class TPermissionTopDialogLayoutBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView tvContent;

    private TPermissionTopDialogLayoutBinding(@NonNull View rootView, @NonNull TextView tvContent) {
        this.rootView = rootView;
        this.tvContent = tvContent;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TPermissionTopDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root's layout_ attributes are not applied
        // until a caller adds the returned root to a container.
        return bind(inflater.inflate(R.layout.t_permission_top_dialog_layout, null, false));
    }

    @NonNull
    public static TPermissionTopDialogLayoutBinding bind(@NonNull View rootView) {
        TextView tvContent = rootView.findViewById(R.id.tv_content);
        // A layout without tv_content fails here with the missing ID named, rather than later at
        // first use.
        if (tvContent == null) {
            throw new NullPointerException("Missing required view with ID: tv_content");
        }
        return new TPermissionTopDialogLayoutBinding(rootView, tvContent);
    }
}
