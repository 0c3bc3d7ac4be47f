/*
 * Fills this bottom-up dialog's existing content view with a customer's name, score and a list of
 * name/value label rows, makes the close icon dismiss it, then shows it. Row padding comes from a
 * field that onCreate converts from dips, so rows built before onCreate runs get the default
 * value.
 */
package com.lorvelia.market.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorvelia.market.R;
import com.lorvelia.market.model.BLocationModel;
import com.lorvelia.market.model.Label;
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils;

import java.util.List;

public class CompanyInfoDialog extends BottomUpDialog {

    /**
     * Top padding in pixels for each label row; it stays at 24 until onCreate replaces it with the
     * pixel size of 8 dip.
     */
    private int  pt = 24;

    public CompanyInfoDialog(@NonNull Context context, View maskLayout) {
        this(context,maskLayout, Gravity.CENTER);
    }

    public CompanyInfoDialog(@NonNull Context context,View maskLayout, int gravity) {
        super(context, maskLayout,gravity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pt = TSDKDensityUtils.dip2px(8);
    }

    public void setData(BLocationModel data) {
        // Returns without showing anything when data is null or the content view is not available.
        if (data == null || getContentView() == null) {
            return;
        }
        View view = getContentView();
        ((TextView) (view.findViewById(R.id.tv_title))).setText(data.getCustomerName());
        ((TextView) (view.findViewById(R.id.txt_point))).setText(data.getScore());
        // The close listener is replaced on each call, so repeated calls don't stack listeners.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompanyInfoDialog.this.dismiss();
            }
        });

        LinearLayout ll_content = view.findViewById(R.id.ll_content);
        // A null or empty label list leaves rows from an earlier call in place; otherwise all old
        // rows are removed first so repeated calls don't append duplicates.
        if (data.getLabelList() != null && !data.getLabelList().isEmpty()) {
            ll_content.removeAllViews();
            List<Label> ls = data.getLabelList();
            for (int i = 0; i < ls.size(); i++) {
                Label label= ls.get(i);
                TextView mTextView = new TextView(getContext());
                mTextView.setTextColor(Color.parseColor("#333333"));
                mTextView.setTextSize(14);
                // Each row stays on one line, and a long text is cut at its end with an ellipsis.
                mTextView.setSingleLine();
                mTextView.setPadding(0,pt,0,0);
                mTextView.setEllipsize(TextUtils.TruncateAt.END);
                // Row text is the label name, a full-width colon, then its value.
                mTextView.setText(label.getName()+"："+label.getValue());
                ll_content.addView(mTextView);
            }
        }

        show();
    }

}
