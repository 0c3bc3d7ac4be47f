/*
 * Builds a filter overlay inside a host ViewGroup and drives three modes: a multi-select list, a
 * single-select list and a cascading city tree shown in up to three side-by-side levels. init
 * inflates the overlay and has to run first, since every data setter returns early while
 * contentView is null. showType then picks which RecyclerViews are visible and toggles the overlay
 * on or off. Item taps change the isFilterSelected flags on the caller's own model objects. The OK
 * button walks those flags for the current type, joins the selected titles with "/" and hands both
 * to the registered callback, while a background tap hides the overlay and reports a close.
 */
package com.lorvelia.market.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelia.market.R;
import com.lorvelia.market.adapter.FilterCityTreeAdapter;
import com.lorvelia.market.adapter.FilterListAdapter;
import com.lorvelia.market.model.BaseFilterModel;
import com.lorvelia.market.model.CityTree;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 封装的一套筛选Cover
 */
public class FilterCoverUtils {

    private View contentView;
    private Context context;
    private ViewGroup rootView;
    /**
     * Mode stored by the last showType call; setOkData reads it to choose which data set to
     * collect.
     */
    private int type;
    /**
     * Receiver of select, OK and close events; each use checks it for null, so events are dropped
     * until setCallback runs.
     */
    private OnFilterCallback callback;

    /**
     * Mode values passed to showType and handed back in onPopWindowFilterOk.
     */
    public static final int TYPE_LIST = 1;
    public static final int TYPE_CITY = 2;
    public static final int TYPE_LIST_SINGLE = 3;


    /**
     * Titles for the default multi-select list; createData builds one model per entry, with ids 1
     * to 4 in array order.
     */
    public static final String[] titles1 = {
            "高德/百度地图推荐",
            "总部交接线索",
            "拜访过",
            "其他",
    };

    /**
     * Distance choices in metres for the single-select list; createData2 uses each value both as
     * title text and as filter id.
     */
    public static final int[] titles2 = {
            200,
            500,
            1000,
            2000,
    };

    /**
     * Default header text matching createData's preselection of the first three titles, joined
     * with "/" the way setOkData joins them.
     */
    public static String defHeaderTitle1 = titles1[0] + "/" + titles1[1] + "/" + titles1[2];
    /**
     * Default header text for the first distance, e.g. 附近200m, in the same form FilterHeadUtils
     * gives a single-select result.
     */
    public static String defHeaderTitle2 = "附近" + titles2[0] + "m";

    /**
     * 城市列表
     */
    private List<CityTree> cityTreeData;

    /**
     * 普通列表
     */
    private List<BaseFilterModel> listData;

    /**
     * 单选列表
     */
    private List<BaseFilterModel> singleListData;

    /**
     * Kept so showType can reattach it to the shared flat RecyclerView when switching back from
     * the single list.
     */
    private FilterListAdapter listAdapter;

    /**
     * Single-select counterpart of listAdapter, reattached by showType for TYPE_LIST_SINGLE.
     */
    private FilterListAdapter singleListAdapter;

    /**
     * Holds the four RecyclerViews in layout order: the flat list at index 0 and the three city
     * levels at 1 to 3; showType depends on this order.
     */
    private final List<RecyclerView> viewlist = new ArrayList<>();

    /**
     * Called once before any setter or showType; adds the overlay to mRootView at full size. With
     * a null context it returns before anything is set, so contentView stays null and later
     * setters return early.
     */
    public void init(Context mContext, ViewGroup mRootView) {
        if (mContext == null) {
            return;
        }
        rootView = mRootView;
        context = mContext;
        contentView = LayoutInflater.from(context).inflate(R.layout.item_filter_window, rootView, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(contentView, layoutParams);
        // Looked up through rootView rather than contentView, so the search covers the whole host
        // tree.
        View bgView = rootView.findViewById(R.id.filter_bg);
        // The order of these adds fixes the indexes that showType uses.
        viewlist.add(contentView.findViewById(R.id.filter_recycler));
        viewlist.add(contentView.findViewById(R.id.filter_recycler_level1));
        viewlist.add(contentView.findViewById(R.id.filter_recycler_level2));
        viewlist.add(contentView.findViewById(R.id.filter_recycler_level3));

        // A background tap notifies the callback and then hides; selection flags are left as they
        // are and carry over to the next opening.
        bgView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onPopWindowFilterBackgroundClose();
            }
            rootView.setVisibility(View.GONE);
        });
        // OK builds and sends the result first, then hides the overlay.
        rootView.findViewById(R.id.btn_filter_ok).setOnClickListener(
                v -> {
                    setOkData();
                    rootView.setVisibility(View.GONE);
                }
        );
    }

    /**
     * Fills one city level per call and recurses into the next, taking one RecyclerView from
     * viewQueue each time, so the depth shown is at most the queue length (three from
     * setCityTreeData). Recursion ends when the queue is empty, the context is null, or a level's
     * data is null or empty.
     */
    public void initCityTreeList(Context mContext, List<CityTree> data, Queue<RecyclerView> viewQueue, FilterCityTreeAdapter parentAdapter) {
        RecyclerView recyclerView = viewQueue.poll();
        if (mContext == null || recyclerView == null) {
            return;
        }
        if (data == null || data.isEmpty()) {
            return;
        }

        initRecyclerView(mContext, recyclerView);
        FilterCityTreeAdapter adapter = new FilterCityTreeAdapter();
        adapter.setNewInstance(data);
        recyclerView.setAdapter(adapter);

        // Child taps at a city level only log the tapped title here.
        adapter.setOnItemChildClickListener((adapter1, view, position1) -> {
            CityTree item = (CityTree) adapter1.getData().get(position1);
            Log.e("FilterCoverUtils", "initCityTreeList: " + item.getFilterTitle());
        });

        // Linking lets the parent adapter reach this level's adapter and view; the top level is
        // called with null and has no parent to link.
        if (parentAdapter != null) {
            parentAdapter.setNextLevelAdapter(adapter);
            parentAdapter.setNextLevelRecyclerView(recyclerView);
        }

        // With nothing selected, the first item's children feed the next level. Example: data [A,
        // B*, C] with B selected gives position 1, scrolls B to the top and recurses with B's
        // children.
        int position = 0; //被选中的位置
        List<CityTree> nextLevelData = data.get(0).getChildren();//默认第一项的下一级数据

        //有选中项时取选中项的下一级数据
        for (int i = 0; i < data.size(); i++) {
            CityTree bean = data.get(i);
            if (bean.isFilterSelected()) {
                position = i;
                // Only a level-1 selection is recorded in firstPosition.
                if (bean.getLevel() == 1) {
                    firstPosition = position;
                }
                nextLevelData = data.get(i).getChildren();
                scrollToPositionWithOffset(recyclerView, position);
                break;
            }
        }

        // Recurses with this adapter as parent; a null or empty children list ends the chain at
        // the next call.
        initCityTreeList(mContext, nextLevelData, viewQueue, adapter);
    }

    /**
     * Prepares the caller's tree in place and renders it: second-level nodes gain a leading 不限
     * entry and the preselected path gets its flags set, both directly on the passed objects.
     */
    public void setCityTreeData(List<CityTree> data, CityTree selectCityTree) {
        if (contentView == null) {
            return;
        }
        cityTreeData = data;
        // A fresh queue of the three level views on each call, so rendering always starts at level
        // 1.
        Queue<RecyclerView> viewLinkedList = new LinkedList<RecyclerView>();
        viewLinkedList.add(contentView.findViewById(R.id.filter_recycler_level1));
        viewLinkedList.add(contentView.findViewById(R.id.filter_recycler_level2));
        viewLinkedList.add(contentView.findViewById(R.id.filter_recycler_level3));

        if (cityTreeData != null) {
            // For every second-level node with children, a 不限 node is inserted at index 0 unless
            // the first child already has that name. Example: children [X, Y] become [不限, X, Y]; a
            // repeat call sees 不限 first and adds nothing.
            for (int i = 0; i < cityTreeData.size(); i++) {
                CityTree cityTree = cityTreeData.get(i);
                List<CityTree> childList = cityTree.getChildren();
                for (int j = 0; childList != null && j < childList.size(); j++) {
                    CityTree tree = childList.get(j);
                    if (tree.getChildren() != null && (!tree.getChildren().isEmpty())) {
                        CityTree child = tree.getChildren().get(0);
                        if (!TextUtils.equals("不限", child.getName())) {
                            CityTree childNew = new CityTree();
                            childNew.setName("不限");
                            tree.getChildren().add(0, childNew);
                        }
                    }
                }

            }

            // Preselection needs both name and parentName: it flags the top-level node named
            // parentName, then its child named name, then that child's first child, which after
            // the pass above is always the 不限 entry when it has children.
            if (selectCityTree != null && (!TextUtils.isEmpty(selectCityTree.getName())) && !TextUtils.isEmpty(selectCityTree.getParentName())) {
                for (int i = 0; i < cityTreeData.size(); i++) {
                    CityTree parentCity = cityTreeData.get(i);
                    if (TextUtils.equals(selectCityTree.getParentName(), parentCity.getName())) {
                        parentCity.setFilterSelected(true);
                        if (parentCity.getChildren() != null && !parentCity.getChildren().isEmpty()) {
                            List<CityTree> childData = parentCity.getChildren();
                            for (int j = 0; j < childData.size(); j++) {
                                CityTree childCity = childData.get(j);
                                if (TextUtils.equals(selectCityTree.getName(), childCity.getName())) {
                                    childCity.setFilterSelected(true);
                                    if (childCity.getChildren() != null && !childCity.getChildren().isEmpty()) {
                                        childCity.getChildren().get(0).setFilterSelected(true);
                                    }
                                    break;
                                }
                            }
                        }
                        // Stops at the first matching parent, so later nodes with the same name
                        // are not flagged.
                        break;
                    }
                }
            }
            initCityTreeList(context, cityTreeData, viewLinkedList, null);
        }
    }

    /**
     * Multi-select mode on the flat RecyclerView: each child tap flips only the tapped item's
     * flag, refreshes that row and reports the item at once; a final result is sent only on OK.
     */
    @SuppressLint({"NotifyDataSetChanged"})
    public void setListData(List<BaseFilterModel> data) {
        if (contentView == null) {
            return;
        }
        listData = data;
        // Shares filter_recycler with setSingleListData; whichever runs later holds the view's
        // adapter until showType reattaches the one for the chosen type.
        RecyclerView recyclerView = contentView.findViewById(R.id.filter_recycler);
        recyclerView = initRecyclerView(context, recyclerView);
        if (recyclerView == null) {
            return;
        }
        listAdapter = new FilterListAdapter();
        listAdapter.setNewInstance(listData);
        recyclerView.setAdapter(listAdapter);

        listAdapter.setOnItemChildClickListener((adapter1, view, position) -> {
            // The toggle changes the caller's model object, which is what setOkData later reads.
            listData.get(position).setFilterSelected(!listData.get(position).isFilterSelected());
            adapter1.notifyItemChanged(position);

            BaseFilterModel item = listData.get(position);
            if (callback != null) {
                callback.onPopWindowFilterSelect(item);
            }
        });
    }

    /**
     * Single-select mode on the same flat RecyclerView; the click handler leaves exactly one item
     * flagged after each tap.
     */
    @SuppressLint({"NotifyDataSetChanged"})
    public void setSingleListData(List<BaseFilterModel> data) {
        if (contentView == null) {
            return;
        }
        singleListData = data;
        RecyclerView recyclerView = contentView.findViewById(R.id.filter_recycler);
        recyclerView = initRecyclerView(context, recyclerView);
        if (recyclerView == null) {
            return;
        }
        singleListAdapter = new FilterListAdapter();
        singleListAdapter.setNewInstance(singleListData);
        recyclerView.setAdapter(singleListAdapter);

        singleListAdapter.setOnItemChildClickListener((adapter1, view, position) -> {
            // Clears every flag, remembering the last cleared index (0 if none) for a row refresh,
            // then toggles the tapped item; since it was just cleared, the toggle always sets it,
            // so re-tapping the current choice keeps it. Example: flags [T,F,F,F], tap 2 refreshes
            // rows 0 and 2 and leaves [F,F,T,F].
            int selectPoslast = 0;
            for (int i = 0; i < singleListData.size(); i++) {
                if (singleListData.get(i).isFilterSelected()) {
                    singleListData.get(i).setFilterSelected(false);
                    selectPoslast = i;
                }
            }
            adapter1.notifyItemChanged(selectPoslast);
            singleListData.get(position).setFilterSelected(!singleListData.get(position).isFilterSelected());
            adapter1.notifyItemChanged(position);

            BaseFilterModel item = singleListData.get(position);
            if (callback != null) {
                callback.onPopWindowFilterSelect(item);
            }
        });
    }


    /**
     * Installs a vertical LinearLayoutManager and turns off nested scrolling; returns null for a
     * null context or view, which the list setters treat as a reason to stop.
     */
    private RecyclerView initRecyclerView(Context context, RecyclerView recyclerView) {
        if (context == null || recyclerView == null) {
            return null;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        return recyclerView;
    }


    /**
     * 创建普通筛选数据
     */
    public static List<BaseFilterModel> createData() {
        // Builds one anonymous model per titles1 entry, id index+1, with the first three
        // preselected to match defHeaderTitle1.
        List<BaseFilterModel> result = new ArrayList<>();
        for (int i = 0; i < titles1.length; i++) {
            // Copies the loop index because the anonymous class can only capture effectively final
            // locals.
            final int finalI = i;
            BaseFilterModel baseFilterModel = new BaseFilterModel() {
                @Override
                public String getFilterTitle() {
                    return titles1[finalI];
                }

                @Override
                public int getFilterId() {
                    return finalI + 1;
                }
            };
            baseFilterModel.setFilterSelected(i < 3);
            result.add(baseFilterModel);
        }
        return result;
    }

    /**
     * 创建距离筛选数据
     */
    public static List<BaseFilterModel> createData2() {
        // Builds one model per distance; title and id are both the metres value, and only the
        // first (200) is preselected, matching defHeaderTitle2.
        List<BaseFilterModel> result = new ArrayList<>();
        for (int i = 0; i < titles2.length; i++) {
            final int finalI = i;
            BaseFilterModel baseFilterModel = new BaseFilterModel() {
                @Override
                public String getFilterTitle() {
                    return "" + titles2[finalI];
                }

                @Override
                public int getFilterId() {
                    return titles2[finalI];
                }
            };
            baseFilterModel.setFilterSelected(i == 0);
            result.add(baseFilterModel);
        }
        return result;
    }


    /**
     * 获取选择数据
     */
    private void getCityTreeSelectData(List<CityTree> data, List<BaseFilterModel> result) {
        // Depth-first collection: adds every selected node at a level and descends only into
        // selected nodes, so each path comes out parent first. Example: A* with children [不限*, X]
        // gives [A, 不限].
        if (data == null || data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            CityTree item = data.get(i);
            if (item.isFilterSelected()) {
                result.add(item);
                getCityTreeSelectData(item.getChildren(), result);
            }
        }
    }

    /**
     * 点击确定返回数据
     */
    private void setOkData() {
        // Nothing is collected without a callback; the stored type picks the source, the flat
        // list, the city tree or the single list.
        if (callback == null) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        List<BaseFilterModel> result = new ArrayList<>();
        if (type == TYPE_LIST) {
            // 取得选择的数据
            for (int i = 0; i < listData.size(); i++) {
                BaseFilterModel item = listData.get(i);
                if (item.isFilterSelected()) {
                    result.add(item);
                }
            }
        } else {
            if (type == TYPE_CITY) {
                // 取得选择的数据
                getCityTreeSelectData(cityTreeData, result);
            } else if (type == TYPE_LIST_SINGLE) {
                // 取得选择的数据
                for (int i = 0; i < singleListData.size(); i++) {
                    BaseFilterModel item = singleListData.get(i);
                    if (item.isFilterSelected()) {
                        result.add(item);
                    }
                }
            }
        }

        // Every item in result is selected, so each one adds "/" plus its title, and removing the
        // first character drops the leading slash. Example: titles A and B give "/A/B", then
        // "A/B"; an empty result gives an empty title.
        for (int i = 0; i < result.size(); i++) {
            stringBuilder.append("/");
            BaseFilterModel item = result.get(i);
            if (item.isFilterSelected()) {
                stringBuilder.append(item.getFilterTitle());
            }
        }
        stringBuilder.replace(0, 1, "");
        // The type goes back with the result so the receiver can format the title per mode.
        callback.onPopWindowFilterOk(type, result, stringBuilder.toString());

    }

    /**
     * 关闭
     */
    public void hide() {
        // Same effect as a background tap, but hides before notifying.
        rootView.setVisibility(View.GONE);
        if (callback != null) {
            callback.onPopWindowFilterBackgroundClose();
        }
    }

    /**
     * 展示Type
     *
     * @param mType 筛选类型
     */
    public void showType(int mType) {
        // Works as a toggle: the type is stored first, and if the overlay is already visible it is
        // only hidden, with no close callback. Otherwise the overlay is shown with the views for
        // that type; an unknown type leaves it hidden.
        type = mType;
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
            return;
        }

        // List modes show only the flat view and reattach their own adapter, since both list
        // setters share it; city mode shows the three level views and hides the flat one.
        if (TYPE_LIST == mType) {
            rootView.setVisibility(View.VISIBLE);
            for (int i = 0; i < viewlist.size(); i++) {
                if (i == 0) {
                    viewlist.get(i).setVisibility(View.VISIBLE);
                    viewlist.get(i).setAdapter(listAdapter);
                } else {
                    viewlist.get(i).setVisibility(View.GONE);
                }
            }
        } else {
            if (TYPE_CITY == mType) {
                rootView.setVisibility(View.VISIBLE);
                for (int i = 0; i < viewlist.size(); i++) {
                    if (i > 0) {
                        viewlist.get(i).setVisibility(View.VISIBLE);
                    } else {
                        viewlist.get(i).setVisibility(View.GONE);
                    }
                }

            } else {
                if (TYPE_LIST_SINGLE == mType) {
                    rootView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < viewlist.size(); i++) {
                        if (i == 0) {
                            viewlist.get(i).setVisibility(View.VISIBLE);
                            viewlist.get(i).setAdapter(singleListAdapter);
                        } else {
                            viewlist.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

    }


    public void setCallback(OnFilterCallback callback) {
        this.callback = callback;
    }

    /**
     * Overlay events: per-item taps, the OK result with its joined title, and closes from a
     * background tap or hide.
     */
    public interface OnFilterCallback {
        void onFilterCoverInit(List<BaseFilterModel> listData, List<CityTree> cityTreeData, List<BaseFilterModel> listData2);

        void onPopWindowFilterSelect(BaseFilterModel baseFilterModel);

        void onPopWindowFilterOk(int typeSelect, List<BaseFilterModel> result, String title);

        void onPopWindowFilterBackgroundClose();

    }

    /**
     * Index of the selected level-1 city, written while the tree is rendered.
     */
    private int firstPosition = 0;

    //将指定位置Position item移动到平行顶部
    private void scrollToPositionWithOffset(RecyclerView recyclerView, int posi) {
        // Puts item posi at the top with zero offset; applies only to a LinearLayoutManager, which
        // initRecyclerView installs.
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(posi, 0);
        }
    }

}
