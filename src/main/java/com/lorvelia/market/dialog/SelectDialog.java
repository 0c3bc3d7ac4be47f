/*
 * Bottom dialog that lists designer models for selection. The caller must set the list with
 * setData before the view is created, because onViewCreated reads it once to fill the adapter and
 * to show the empty-state layout when the list is null or empty. update copies the selected flag
 * from a given model onto each held model with the same account id. A selection in the adapter is
 * forwarded to the callback set by setOnSelectDesigner.
 */
package com.lorvelia.market.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtenor.tmui.common.dialog.TMUIBottomDialog;
import com.lorvelia.market.R;
import com.lorvelia.market.adapter.DialogSelectDesignerAdapter;
import com.lorvelia.market.model.DesignerModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SelectDialog extends TMUIBottomDialog {
    private LinearLayout empLayout;
    private List<DesignerModel > data;
    private DialogSelectDesignerAdapter adapter;

    public void setData(List<DesignerModel> data) {
        this.data = data;
    }

    public SelectDialog() {
    }

    public void update(DesignerModel data1) {
        // Does nothing when either the argument or the held list is null; every model with a
        // matching account id gets the flag, not just the first, and the adapter is not refreshed
        // here.
        if(data1!=null && data!=null) {
            for (DesignerModel model:data
            ) {
                if (model.getAccountId() == data1.getAccountId()) {
                    model.setSelect(data1.isSelect());
                }

            }
        }
    }


    public interface OnSelectDesignerCallback {
        void onSelectDesigner(DesignerModel model);
    }
    private OnSelectDesignerCallback onSelectDesigner;

    public void setOnSelectDesigner(OnSelectDesignerCallback onSelectDesigner) {
        this.onSelectDesigner = onSelectDesigner;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        empLayout = view.findViewById(R.id.ll_content);
        // Visible only when there is nothing to list; a null or zero-size list shows it.
        empLayout.setVisibility(data != null && !data.isEmpty()?View.GONE:View.VISIBLE);

        TextView txtBottom = view.findViewById(R.id.txt_bottom);
        txtBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adapter = new DialogSelectDesignerAdapter();
        // The adapter is filled once here, so later setData calls do not reach it.
        adapter.refresh(data);
        RecyclerView recyclerView = view.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The selection callback must be set before any tap, because a selection calls it without
        // a null check.
        adapter.setOnSelectListener(new Function1<DesignerModel,Unit>() {
            @Override
            public Unit invoke(DesignerModel designerModel) {
                onSelectDesigner.onSelectDesigner(designerModel);
                return null;
            }
        });

    }

    @Override
    public int getLayoutRes() {
        // The dialog content comes from this layout, which must contain every id looked up in
        // onViewCreated.
        return R.layout.item_dialog_select_designer;
    }
}
