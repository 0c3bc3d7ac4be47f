/*
 * Bottom sheet fragment that starts collapsed with a 55dp peek, and has a header button whose
 * selected state flips on each tap.
 */
package com.lorvelia.market.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorvelia.market.R;

public class BottomSheetCompanyList extends BottomSheetDialogFragment {

    private BottomSheetBehavior<View> behavior;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dailog_bottom_sheet_company_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BottomSheetBehavior.from throws IllegalArgumentException unless the parent's layout
        // params carry a BottomSheetBehavior.
        behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Density times 55 converts 55dp to pixels; at density 3.0 the peek is 165 px.
        behavior.setPeekHeight((int) (getResources().getDisplayMetrics().density * 55));
        ImageButton button = view.findViewById(R.id.iv_top_state_image);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the button's selected flag changes; the sheet's state is left as it is.
                view.setSelected(!view.isSelected());
            }
        });

    }

}
