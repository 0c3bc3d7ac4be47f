/*
 * Builds a configurable title bar when constructed: the constructor reads styled XML attributes
 * into fields, then creates a content row (rlMain) and an optional divider, and fills left, center
 * and right regions chosen by type attributes. The right and center regions are built before the
 * left one, because the left container's placement depends on whether they exist. Taps on the
 * child views go through onClick to one OnTitleBarClickListener, along with action codes taken
 * from attributes, while onTouch dims the images on press. Public setters later rebuild the right
 * region or restyle existing children. The pager-title center type stays inert until setViewPager
 * supplies the pager and adapter.
 */
package com.obtenor.tmui.common.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtenor.tmui.common.R;
import com.obtenor.tmui.common.utils.ToolUtil;
import com.lorvelia.supreme.sdk.imageloader.TSDKImageLoader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 标题栏 通用功能
 * 布局无需考虑耦合
 * 使用：
 * 1. xml中定义控件
 * 2. 标题栏基本功能定义在该控件中
 * 3. activity中初始化
 * 4. 按钮点击事件回调
 */
public class TBaseActionBar extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Action codes passed to OnTitleBarClickListener. The rightAction and rightAction2 attributes
     * are read as plain ints and compared against these values, so XML must use the same numbers;
     * for example, rightAction2 = 5 selects the text-plus-image layout.
     */
    public static final int ACTION_SEARCH = 1;
    public static final int ACTION_COLLECT = 2;
    public static final int ACTION_SHARE = 3;
    public static final int ACTION_FOCUS = 4;
    public static final int ACTION_RIGHT_TEXT = 5;
    public static final int ACTION_TEXT_FOCUS = 6;
    public static final int ACTION_LEFT_TEXT = 9;
    public static final int ACTION_LEFT_BACK = 7;
    public static final int ACTION_CUSTOM = 8;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ACTION_SEARCH, ACTION_COLLECT, ACTION_SHARE, ACTION_FOCUS, ACTION_TEXT_FOCUS, ACTION_LEFT_TEXT, ACTION_CUSTOM})
    public @interface Action {
    }

    /**
     * Selectors for setCollectImage, each mapped to one drawable on ivRight2.
     */
    public static final int COLLECT_IMAGE_WHITE = 0;
    public static final int COLLECT_IMAGE_BLACK = 1;
    public static final int COLLECT_IMAGE_YELLOW = 2;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({COLLECT_IMAGE_WHITE, COLLECT_IMAGE_BLACK, COLLECT_IMAGE_YELLOW})
    public @interface CollectImage {
    }

    /**
     * Left-region kinds, matched against the int read from the leftType attribute in loadLeftAttrs
     * and switched on in initLeftView; a value with no case builds only the back image.
     */
    private static final int TYPE_VIEW_LEFT_NONE = 0;
    private static final int TYPE_VIEW_LEFT_TEXT = 1;
    private static final int TYPE_VIEW_LEFT_IMAGE_TXT = 2;
    private static final int TYPE_VIEW_LEFT_CUSTOM = 3;
    private static final int TYPE_VIEW_CLOSE = 4;

    /**
     * Center-region kinds from the centerType attribute; for NONE, initMainViews skips
     * initCenterView, so llMainCenter stays null.
     */
    private static final int TYPE_VIEW_CENTER_NONE = 0;
    private static final int TYPE_VIEW_CENTER_TEXT = 1;
    private static final int TYPE_VIEW_CENTER_VIEWPAGE = 2;
    private static final int TYPE_VIEW_CENTER_CUSTOM = 3;

    /**
     * Null unless tvRight was created by initTypeViewOfRightTxt, which only the TEXT and DOUBLE
     * right types and the right-side setters call.
     */
    public TextView getTvRight() {
        return tvRight;
    }

    /**
     * Right-region kinds from rightType; any value other than NONE makes initMainViews create
     * llRightLayout, which also changes how the left container is anchored.
     */
    private static final int TYPE_VIEW_RIGHT_NONE = 0;
    private static final int TYPE_VIEW_RIGHT_TEXT = 1;
    private static final int TYPE_VIEW_RIGHT_IMAGE = 2;

    /**
     * DOUBLE shows either text plus an image or two images, chosen by rightAction2 both in
     * loadRightAttrs and in initTypeViewOfRightDoubleView.
     */
    private static final int TYPE_VIEW_RIGHT_DOUBLE = 3;
    private static final int TYPE_VIEW_RIGHT_CUSTOM = 4;


    /**
     * Used only to inflate the custom left, center and right layouts.
     */
    private LayoutInflater inflater;
    /**
     * 标题栏height,bgColor
     * left type
     * center type
     * right type
     */
    private int titleBarHeight;
    /**
     * Applied to rlMain rather than to this view; white when the attribute is absent.
     */
    private int titleBarColor;

    /**
     * When true, rlMain is shortened and a divider view is added below it in
     * initGlobalViewGroupView.
     */
    private boolean bShowBottomLine;
    private float bottomLineHeight;
    private int bottomLineColor;


    /**
     * leftCustomViewRes is read only for the custom left type and stays 0 otherwise.
     */
    private int leftType;
    private int leftTextColor;
    private int leftTextSize;
    private String leftText;
    private int leftCustomViewRes;

    /**
     * centerText, its color and its size are read only for the text type, and centerCustomViewRes
     * only for the custom type; the pager type reads none of them.
     */
    private int centerType;
    private String centerText;
    private float centerTextSize;
    private int centerTextColor;
    private int centerCustomViewRes;

    //右侧区域
    private int rightType;

    /**
     * Right text size in pixels, applied with COMPLEX_UNIT_PX; the fallback is
     * ToolUtil.dpToPx(context, 14).
     */
    private int rightTextSize;
    private int rightTextColor;
    private String rightText;

    /**
     * backImageResource falls back to R.drawable.ic_base_back_black and is shown in ivLeft for
     * every left type; closeResource is fixed rather than read from an attribute.
     */
    private int backImageResource;
    private int closeResource;
    /**
     * rightImageResource feeds ivRight, and its fallback drawable differs between the IMAGE and
     * DOUBLE types; rightImageResource2 is read only for the two-image DOUBLE layout.
     */
    private int rightImageResource;
    private int rightImageResource2;
    private int rightCustomViewRes;

    /**
     * Codes reported by onClick, or -1 when the attribute is absent; the tvRight branch only
     * reports values above 0.
     */
    private int rightAction;
    private int rightAction2;


    public View getViewBottomLine() {
        return viewBottomLine;
    }

    /**
     * Created only when bShowBottomLine is true, so getViewBottomLine returns null otherwise.
     */
    private View viewBottomLine;
    //---包含控件---------

    private Context context;
    /**
     * Row holding all three regions; this view itself directly holds only rlMain and the optional
     * divider.
     */
    private RelativeLayout rlMain;
    /**
     * Shared wrap-content params reused for several left children. As an instance field
     * initializer it runs right after super(), so it is ready before the constructor body calls
     * initView.
     */
    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Created on every construction, unlike the center and right containers, which exist only for
     * non-NONE types.
     */
    private LinearLayout linearMainLeftLayout;
    private LinearLayout llMainCenter;
    private LinearLayout llRightLayout;

    /**
     * Created only for the image-text and close left types; onClick reports taps on it as
     * ACTION_LEFT_TEXT.
     */
    private ImageView roundedImageView;//圆形头像
    private ImageView ivLeft;
    private ImageView ivRight;
    private ImageView ivRight2;

    private TextView tvLeft;
    private TextView tvCenter;
    private TextView tvRight;
    private View viewCustomLeft;
    private View centerCustomView;
    private View viewCustomRight;

    /**
     * Public and filled by setViewPager; the pager-title listener reads both when the navigator
     * asks for tabs or a title is tapped.
     */
    public FragmentPagerAdapter adapter;
    public ViewPager viewPager;
    /**
     * Non-null only for the pager center type; setViewPager applies it once the pager and adapter
     * are known.
     */
    CommonNavigatorHelper.Builder builder;
    /**
     * Single receiver for onClick; while it is null every click is ignored.
     */
    OnTitleBarClickListener titleBarClickListener;
    /**
     * Computed once in the constructor and used by setFocusStatus and setUnfocusStatus.
     */
    private int padding15, padding3;
    /**
     * Filled by the pager listener's onTitleSet and keyed by tab index; a repeated index replaces
     * the earlier title view.
     */
    private Map<Integer, SimplePagerTitleView> titleViewMap = new HashMap<Integer, SimplePagerTitleView>();


    public ImageView getIvLeft() {
        return ivLeft;
    }

    public LinearLayout getLlMainCenter() {
        return llMainCenter;
    }

    public LinearLayout getLlRightLayout() {
        return llRightLayout;
    }

    /**
     * Passes null attrs, so every attribute takes its fallback and all three types are NONE,
     * leaving only the back image in the left container.
     */
    public TBaseActionBar(Context context) {
        this(context, null);
    }

    public TBaseActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The paddings and inflater are set first, then the attributes are loaded into fields, and
     * only then are views built, because every init method reads those fields.
     */
    public TBaseActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        padding15 = ToolUtil.dpToPx(context, 15f);
        padding3 = ToolUtil.dpToPx(context, 3f);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TBaseActionBar);
        loadAttrs(context, typedArray);
        initView(context);
    }

    /**
     * All four loaders read the same TypedArray, and it is recycled only after the last one, so
     * none of them may run after this method.
     */
    private void loadAttrs(Context context, TypedArray typedArray) {
        loadGlobalAttrs(context, typedArray);
        loadLeftAttrs(context, typedArray);
        loadCenterAttrs(context, typedArray);
        loadRightAttrs(context, typedArray);
        typedArray.recycle();
    }

    private void loadGlobalAttrs(Context context, TypedArray typedArray) {
        titleBarColor = typedArray.getColor(R.styleable.TBaseActionBar_titleBarColor, Color.parseColor("#ffffff"));
        // Read in pixels and truncated to int; the fallback is ToolUtil.dpToPx(context, 56).
        titleBarHeight = (int) typedArray.getDimension(R.styleable.TBaseActionBar_titleBarHeight, ToolUtil.dpToPx(context, 56));
        bShowBottomLine = typedArray.getBoolean(R.styleable.TBaseActionBar_showBottomLine, false);

        // Read unconditionally with a 0.5-pixel fallback; when the line is enabled, it is read
        // again below, truncated, with ToolUtil.dpToPx(context, 0.5f) as the fallback.
        bottomLineHeight = typedArray.getDimension(R.styleable.TBaseActionBar_bottomLineHeight, 0.5f);
        if (bShowBottomLine) {
            bottomLineColor = typedArray.getColor(R.styleable.TBaseActionBar_bottomLineColor, Color.parseColor("#EBECF5"));
            bottomLineHeight = (int) typedArray.getDimension(R.styleable.TBaseActionBar_bottomLineHeight, ToolUtil.dpToPx(context, 0.5f));
        }
        backImageResource = typedArray.getResourceId(R.styleable.TBaseActionBar_backImageResource, R.drawable.ic_base_back_black);
        closeResource = R.drawable.base_web_close;
    }

    private void loadLeftAttrs(Context context, TypedArray typedArray) {
        // leftText may be null when the attribute is absent; TextView.setText then shows empty
        // text.
        leftType = typedArray.getInt(R.styleable.TBaseActionBar_leftType, TYPE_VIEW_LEFT_NONE);
        leftText = typedArray.getString(R.styleable.TBaseActionBar_leftTxt);
        leftTextColor = typedArray.getColor(R.styleable.TBaseActionBar_leftTextColor, this.getResources().getColor(R.color.color_111));
        // getDimension gives pixels, so the fallback is 16dp in pixels; initLeftTextView applies it as px.
        leftTextSize = (int) typedArray.getDimension(R.styleable.TBaseActionBar_leftTextSize, ToolUtil.dpToPx(context, 16));//sp

        // Only the custom type needs a layout resource; the other left types use the text, color
        // and size read above.
        switch (leftType) {
            case TYPE_VIEW_LEFT_CUSTOM:
                leftCustomViewRes = typedArray.getResourceId(R.styleable.TBaseActionBar_leftCustomView, 0);
                break;
        }

    }

    private void loadCenterAttrs(Context context, TypedArray typedArray) {
        // The pager type has no case here, since its tabs come from the adapter passed to
        // setViewPager.
        centerType = typedArray.getInt(R.styleable.TBaseActionBar_centerType, TYPE_VIEW_CENTER_NONE);
        switch (centerType) {
            case TYPE_VIEW_CENTER_TEXT:
                centerText = typedArray.getString(R.styleable.TBaseActionBar_centerText);
                centerTextColor = typedArray.getColor(R.styleable.TBaseActionBar_centerTextColor, Color.parseColor("#ffffff"));
                centerTextSize = (int) typedArray.getDimension(R.styleable.TBaseActionBar_centerTextSize, ToolUtil.dpToPx(context, 16));//sp
                break;
            case TYPE_VIEW_CENTER_CUSTOM:
                centerCustomViewRes = typedArray.getResourceId(R.styleable.TBaseActionBar_centerCustomView, 0);
                break;
        }

    }


    private void loadRightAttrs(Context context, TypedArray typedArray) {
        rightType = typedArray.getInt(R.styleable.TBaseActionBar_rightType, TYPE_VIEW_RIGHT_NONE);
        // Both action codes are read for every right type, because onClick uses them for ivRight,
        // ivRight2 and tvRight whatever the layout.
        rightAction = typedArray.getInt(R.styleable.TBaseActionBar_rightAction, -1);
        rightAction2 = typedArray.getInt(R.styleable.TBaseActionBar_rightAction2, -1);
        rightTextColor = typedArray.getColor(R.styleable.TBaseActionBar_rightTextColor, this.getResources().getColor(R.color.color_111));
        rightTextSize = (int) typedArray.getDimension(R.styleable.TBaseActionBar_rightTextSize, ToolUtil.dpToPx(context, 14));//sp

        // Fields a type does not read keep 0 or null.
        switch (rightType) {
            case TYPE_VIEW_RIGHT_TEXT:
                rightText = typedArray.getString(R.styleable.TBaseActionBar_rightTxt);
                break;
            case TYPE_VIEW_RIGHT_IMAGE:
                rightImageResource = typedArray.getResourceId(R.styleable.TBaseActionBar_rightImageResource, R.drawable.icon_base_search);
                break;
            case TYPE_VIEW_RIGHT_DOUBLE:
                rightImageResource = typedArray.getResourceId(R.styleable.TBaseActionBar_rightImageResource, R.drawable.icon_base_actio_bar_share);
                // In DOUBLE, rightAction2 equal to ACTION_RIGHT_TEXT makes the second slot text,
                // so rightText is read; any other value reads a second image resource instead.
                if (rightAction2 == ACTION_RIGHT_TEXT) {
                    rightText = typedArray.getString(R.styleable.TBaseActionBar_rightTxt);
                } else {
                    rightImageResource2 = typedArray.getResourceId(R.styleable.TBaseActionBar_rightImageResource2, R.drawable.icon_base_action_bar_collect);
                }
                break;
            case TYPE_VIEW_RIGHT_CUSTOM:
                rightCustomViewRes = typedArray.getResourceId(R.styleable.TBaseActionBar_rightCustomView, 0);
                break;
        }
    }


    /**
     * 初始化布局
     *
     * @param context
     */
    private void initView(Context context) {
        // The row is built first so that every region has a parent with an id to anchor against.
        initGlobalViewGroupView(context);
        initMainViews(context);
    }

    private void initGlobalViewGroupView(Context context) {
        int sidePadding = ToolUtil.dpToPx(context, 8);
        int rightPadding = ToolUtil.dpToPx(context, 12);

        rlMain = new RelativeLayout(context);
        rlMain.setPadding(sidePadding, 0, rightPadding, 0);
        // The id lets the divider's BELOW rule refer to rlMain.
        rlMain.setId(generateViewId());
        rlMain.setBackgroundColor(titleBarColor);
        rlMain.setGravity(Gravity.CENTER_VERTICAL);
        // Example: with the 56dp fallback and the line shown, rlMain gets ToolUtil.dpToPx(56)
        // minus ToolUtil.dpToPx(0.5) and the divider takes the 0.5dp below it, so together they
        // fill about the configured height.
        RelativeLayout.LayoutParams rlMainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
        rlMainParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (bShowBottomLine) {
            rlMainParams.height = titleBarHeight - ToolUtil.dpToPx(context, 0.5f);
        } else {
            rlMainParams.height = titleBarHeight;
        }
        this.addView(rlMain, rlMainParams);


        if (bShowBottomLine) {
            viewBottomLine = new View(context);
            viewBottomLine.setBackgroundColor(bottomLineColor);
            // The divider's height comes from ToolUtil.dpToPx(context, 0.5f), matching the amount
            // subtracted from rlMain above.
            RelativeLayout.LayoutParams viewBottomLineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolUtil.dpToPx(context, 0.5f));
            viewBottomLineParams.addRule(RelativeLayout.BELOW, rlMain.getId());
            this.addView(viewBottomLine, viewBottomLineParams);
        }
    }

    /**
     * Right and center are built before left because initLeftViewContainer inspects llRightLayout
     * and llMainCenter to pick its rules; with left built first, both would always read as null.
     */
    private void initMainViews(Context context) {
        //1. 布局右侧
        if (rightType != TYPE_VIEW_RIGHT_NONE) {
            initRightView(context);
        }
        //2. 布局中间
        if (centerType != TYPE_VIEW_CENTER_NONE) {
            initCenterView(context);
        }
        //3. 布局左侧
        initLeftView(context);
    }


    /**
     * initLeftImageView runs before the switch, so the back image comes first for every type and
     * the type-specific views are appended after it; the custom type instead places its view in
     * rlMain.
     */
    private void initLeftView(Context context) {
        initLeftViewContainer(context);
        initLeftImageView(context);
        switch (leftType) {
            case TYPE_VIEW_LEFT_NONE:

                break;
            case TYPE_VIEW_LEFT_TEXT:
                initLeftTypeViewTxt(context);
                break;
            case TYPE_VIEW_LEFT_IMAGE_TXT:
                initLeftTypeViewImageAndTxt(context);
                break;
            case TYPE_VIEW_CLOSE:
                initLeftTypeFinishWebView(context);
                break;
            case TYPE_VIEW_LEFT_CUSTOM:
                initLeftTypeViewCustom(context);
                break;
        }
    }

    private void initLeftViewContainer(Context context) {
        RelativeLayout.LayoutParams llLeftLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llLeftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Only when a right container exists and there is no center one is the left container
        // placed left of the right container, which caps its width so its views cannot run under
        // the right ones; with a center region no such bound is set.
        if (llRightLayout != null && llMainCenter == null) {//仅存在右边布局
            int id = llRightLayout.getId();
            llLeftLayoutParams.addRule(RelativeLayout.LEFT_OF, id);
        }
        llLeftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        linearMainLeftLayout = new LinearLayout(context);
        linearMainLeftLayout.setId(generateViewId());
        linearMainLeftLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        linearMainLeftLayout.setOrientation(LinearLayout.HORIZONTAL);
        // onClick has no branch for the container itself, so a tap on it outside its children
        // reports nothing.
        linearMainLeftLayout.setOnClickListener(this);
        rlMain.addView(linearMainLeftLayout, llLeftLayoutParams);
    }

    private void initLeftImageView(Context context) {
        ivLeft = new ImageView(context);
        ivLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivLeft.setImageResource(backImageResource);
        ivLeft.setOnClickListener(this);
        // The touch listener only dims the view; because onTouch returns false, the tap still
        // reaches onClick.
        ivLeft.setOnTouchListener(this);
        linearMainLeftLayout.addView(ivLeft, linearParams);
    }

    /**
     * Builds tvLeft without attaching it, so each text-bearing left type shares this setup and
     * adds the view itself; the size is applied in pixels because leftTextSize holds
     * getDimension's pixel value.
     */
    private void initLeftTextView(Context context) {
        tvLeft = new TextView(context);
        tvLeft.setTextColor(leftTextColor);
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        tvLeft.setGravity(Gravity.CENTER);
        tvLeft.setTypeface(Typeface.DEFAULT_BOLD);
        tvLeft.setSingleLine(true);
        tvLeft.setEllipsize(TextUtils.TruncateAt.END);
        tvLeft.setText(leftText);
        tvLeft.setOnClickListener(this);
    }

    private void initLeftTypeViewTxt(Context context) {
        initLeftTextView(context);
        linearMainLeftLayout.addView(tvLeft, linearParams);
    }

    private void initLeftTypeViewImageAndTxt(Context context) {
        roundedImageView = new ImageView(context);
        roundedImageView.setOnClickListener(this);
        LinearLayout.LayoutParams roundedImageAndTxtViewParams = new LinearLayout.LayoutParams(ToolUtil.dpToPx(context, 26), ToolUtil.dpToPx(context, 26));
        // Loads a drawable resource through TSDKImageLoader with asCircle into the 26dp image.
        TSDKImageLoader.with(context).asCircle().load(R.drawable.bg_rounded_rect_6dp_1).into(roundedImageView);
        linearMainLeftLayout.addView(roundedImageView, roundedImageAndTxtViewParams);

        // A 10dp Space separates the image from the text.
        Space space = new Space(context);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(ToolUtil.dpToPx(context, 10), ViewGroup.LayoutParams.WRAP_CONTENT);
        linearMainLeftLayout.addView(space, spaceParams);
        initLeftTextView(context);
        linearMainLeftLayout.addView(tvLeft, linearParams);
    }


    /**
     * The row reads back image, close icon, spacer, text, because the back image was added first
     * by initLeftImageView; onClick treats the close icon like the left text and reports
     * ACTION_LEFT_TEXT.
     */
    private void initLeftTypeFinishWebView(Context context) {
        roundedImageView = new ImageView(context);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundedImageView.setImageResource(closeResource);
        roundedImageView.setOnClickListener(this);
        linearMainLeftLayout.addView(roundedImageView, linearParams);

        Space space = new Space(context);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(ToolUtil.dpToPx(context, 10), ViewGroup.LayoutParams.WRAP_CONTENT);
        linearMainLeftLayout.addView(space, spaceParams);
        initLeftTextView(context);
        linearMainLeftLayout.addView(tvLeft, linearParams);
    }


    private void initLeftTypeViewCustom(Context context) {
        // Inflated with rlMain only for layout-param generation and not attached there; a view
        // without an id gets a generated one. The leftCustomView attribute must be set, since the
        // resource id otherwise stays 0, and the view goes into rlMain outside
        // linearMainLeftLayout.
        viewCustomLeft = inflater.inflate(leftCustomViewRes, rlMain, false);
        if (viewCustomLeft.getId() == View.NO_ID) {
            viewCustomLeft.setId(generateViewId());
        }
        rlMain.addView(viewCustomLeft, linearParams);
    }

    /**
     * The container is centered in rlMain before its content is built; for the custom type the
     * inflated view goes to rlMain directly, so the container stays empty.
     */
    private void initCenterView(Context context) {
        initCenterContainerView(context);
        RelativeLayout.LayoutParams llMainCenterLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llMainCenterLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMain.addView(llMainCenter, llMainCenterLayoutParams);
        switch (centerType) {
            case TYPE_VIEW_CENTER_NONE:
                break;
            case TYPE_VIEW_CENTER_TEXT:
                initTypeViewOfCenterTxt(context);
                break;
            case TYPE_VIEW_CENTER_VIEWPAGE:
                initTypeViewOfCenterViewPageTitle(context);
                break;
            case TYPE_VIEW_CENTER_CUSTOM:
                initTypeCenterCustomView(context);
                break;
        }
    }

    private void initCenterContainerView(Context context) {
        llMainCenter = new LinearLayout(context);
        llMainCenter.setId(generateViewId());
        llMainCenter.setGravity(Gravity.CENTER);
        llMainCenter.setOrientation(LinearLayout.HORIZONTAL);
        // onClick has no branch for the center container, so taps on it produce no callback.
        llMainCenter.setOnClickListener(this);
    }

    private void initTypeViewOfCenterTxt(Context context) {
        tvCenter = new TextView(context);
        // Pixel units, since centerTextSize holds getDimension's pixel value.
        tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize);
        tvCenter.setGravity(Gravity.CENTER);
        tvCenter.setTextColor(centerTextColor);
        tvCenter.setText(centerText);
        tvCenter.setSingleLine(true);
        tvCenter.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams mainTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llMainCenter.addView(tvCenter, mainTitleParams);
    }

    public Map<Integer, SimplePagerTitleView> getTitleViewMap() {
        return titleViewMap;
    }

    /**
     * Only configures the title strip; it stays empty until setViewPager supplies the pager,
     * adapter and activity and applies the builder.
     */
    private void initTypeViewOfCenterViewPageTitle(Context context) {
        MagicIndicator magicIndicator = new MagicIndicator(context);
        LinearLayout.LayoutParams viewPageTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llMainCenter.addView(magicIndicator, viewPageTitleParams);
        //配置
        builder = new CommonNavigatorHelper.Builder()
                .setTitleContainerIntrinsicWidth(2)
                .setTitleSize(15)
                .setDefaultTypeFace(Typeface.defaultFromStyle(Typeface.BOLD))
                .setSelectedTypeFace(Typeface.defaultFromStyle(Typeface.BOLD))
                .setMagicIndicator(magicIndicator)
                .setAdjustMode(false)
                .setListener(new CommonNavigatorHelper.OnCommonNavigatorAdapterListener() {
                    @Override
                    public int getTabCount() {
                        return adapter.getCount();
                    }

                    @Override
                    public void onTitleSet(SimplePagerTitleView titleView, int index) {
                        // Labels each tab from the adapter and keeps its view in titleViewMap, so
                        // callers can restyle a tab by index.
                        titleView.setText(adapter.getPageTitle(index));
                        titleViewMap.put(index, titleView);
                    }

                    @Override
                    public void onClickChangedCurrentItem(int position) {
                        // Tapping a title moves the pager to that page.
                        viewPager.setCurrentItem(position);
                    }
                });
    }


    /**
     * The centerCustomView attribute must be set; the inflated view is centered directly in
     * rlMain, beside the empty llMainCenter.
     */
    private void initTypeCenterCustomView(Context context) {
        centerCustomView = inflater.inflate(centerCustomViewRes, rlMain, false);
        if (centerCustomView.getId() == View.NO_ID) {
            centerCustomView.setId(generateViewId());
        }
        RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        spaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlMain.addView(centerCustomView, spaceParams);
    }

    /**
     * 初始化右侧控件  分成两类，一类是控件组合，一类是单个控件
     *
     * @param context
     */
    private void initRightView(Context context) {
        // Only reached when rightType is not NONE, so llRightLayout exists only in that case.
        initRightContainer(context);
        switch (rightType) {
            case TYPE_VIEW_RIGHT_NONE:
                break;
            case TYPE_VIEW_RIGHT_TEXT:
                //单个文本
                initTypeViewOfRightTxt(context);
                // rightTextParams is a field initializer and is ready before this runs; the same
                // params object is shared by every right child.
                llRightLayout.addView(tvRight, rightTextParams);
                break;
            case TYPE_VIEW_RIGHT_IMAGE:
                //单个图片
                initTypeViewOfRightOneView(context);
                llRightLayout.addView(ivRight, rightTextParams);
                break;
            // Both the text and image views are created first, then initTypeViewOfRightDoubleView
            // decides which to attach; in the two-image case tvRight is created but never added.
            case TYPE_VIEW_RIGHT_DOUBLE:

                //文本：文本，图片
                initTypeViewOfRightTxt(context);
                //图片 收藏(Ta的收藏)，分享  分享,搜索->都是图片
                initTypeViewOfRightOneView(context);

                //添加到llRightLayout
                initTypeViewOfRightDoubleView(context);
                break;
            case TYPE_VIEW_RIGHT_CUSTOM:
                // The inflated view is placed inside llRightLayout, so it inherits the container's
                // end alignment in rlMain.
                initTypeViewOfRightCustom(context);
                break;
        }
    }

    /**
     * 初始化右侧控件容器布局
     * 1. Type=3的时候复杂
     * 1.1 文本
     * 1.2 图片
     *
     * @param context
     */
    private void initRightContainer(Context context) {
        // The id lets the left container's LEFT_OF rule reference this container; ALIGN_PARENT_END
        // pins it to the end of rlMain.
        llRightLayout = new LinearLayout(context);
        llRightLayout.setId(generateViewId());
        llRightLayout.setOrientation(LinearLayout.HORIZONTAL);
        llRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams llRightLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        llRightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlMain.addView(llRightLayout, llRightLayoutParams);
    }

    RelativeLayout.LayoutParams rightTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Creates a fresh tvRight on each call and replaces the field, which the right-side setters
     * rely on after removeAllViews; setMaxEms(6) caps the single line at six ems.
     */
    private void initTypeViewOfRightTxt(Context context) {
        tvRight = new TextView(context);
        tvRight.setOnClickListener(this);
        tvRight.setTextColor(rightTextColor);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        tvRight.setGravity(Gravity.CENTER);
        tvRight.setSingleLine(true);
        tvRight.setMaxEms(6);
        tvRight.setText(rightText);
    }

    /**
     * Creates a fresh ivRight on each call, with the click and touch listeners that onClick and
     * onTouch depend on.
     */
    private void initTypeViewOfRightOneView(Context context) {
        ivRight = new ImageView(context);
        ivRight.setImageResource(rightImageResource);
        ivRight.setOnClickListener(this);
        ivRight.setOnTouchListener(this);
    }

    /**
     * Lays out text, a 10dp spacer, then the image, in the same order as the text branch of
     * initTypeViewOfRightDoubleView.
     */
    private void addRightTxtAction() {
        llRightLayout.addView(tvRight, rightTextParams);
        Space space = new Space(context);
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(ToolUtil.dpToPx(context, 10), ViewGroup.LayoutParams.WRAP_CONTENT);
        llRightLayout.addView(space, spaceParams);
        llRightLayout.addView(ivRight, rightTextParams);
    }

    /**
     * Clears the right container and keeps only tvRight, aligned right; tvRight must already exist
     * from the right type or an earlier setter. Detached image views remain referenced by their
     * fields.
     */
    public void updateRightAction() {
        llRightLayout.removeAllViews();
        llRightLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvRight.setGravity(Gravity.CENTER);
        llRightLayout.addView(tvRight, rightTextParams);
    }

    private void initTypeViewOfRightDoubleView(Context context) {
        //文字和一个图片，或者两个图片
        if (rightAction2 == ACTION_RIGHT_TEXT || rightAction2 == ACTION_TEXT_FOCUS) {
            llRightLayout.addView(tvRight, rightTextParams);
            Space space = new Space(context);
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(ToolUtil.dpToPx(context, 10), ViewGroup.LayoutParams.WRAP_CONTENT);
            llRightLayout.addView(space, spaceParams);
            llRightLayout.addView(ivRight, rightTextParams);
            return;
        }
        // ivRight2 is created only on this path, which is why setCollectImage and
        // setCustomCollectImage check it for null.
        ivRight2 = new ImageView(context);
        ivRight2.setImageResource(rightImageResource2);
        ivRight2.setOnClickListener(this);
        ivRight2.setOnTouchListener(this);
        llRightLayout.addView(ivRight2, rightTextParams);
        llRightLayout.addView(ivRight, rightTextParams);
    }

    private void initTypeViewOfRightCustom(Context context) {
        // The rightCustomView attribute must be set, since the resource id otherwise stays 0.
        viewCustomRight = inflater.inflate(rightCustomViewRes, rlMain, false);
        if (viewCustomRight.getId() == View.NO_ID) {
            viewCustomRight.setId(generateViewId());
        }
        RelativeLayout.LayoutParams customRightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        customRightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        customRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        llRightLayout.addView(viewCustomRight, customRightParams);
    }


    /**
     * Stores the pager and adapter before applying the builder, because its listener reads both
     * fields. For any center type other than the pager type, builder is null and only the fields
     * are stored.
     */
    public void setViewPager(Activity activity, ViewPager viewPager, FragmentPagerAdapter adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        if (builder != null) {
            builder.setViewPager(viewPager);
            builder.setActivity(activity);
            builder.apply();
        }
    }


    public ImageView getIvRight() {
        return ivRight;
    }

    /**
     * Replacing the field leaves the layout unchanged; onClick matches views by identity against
     * this field, so a view set here is reported only if it also uses this bar as its click
     * listener.
     */
    public void setIvRight(ImageView ivRight) {
        this.ivRight = ivRight;
    }

    public ImageView getIvRight2() {
        return ivRight2;
    }

    public void setIvRight2(ImageView ivRight2) {
        this.ivRight2 = ivRight2;
    }

    public TextView getTvLeft() {
        return tvLeft;
    }

    public TextView getTvCenter() {
        return tvCenter;
    }

    /**
     * Restyles tvRight with a fixed background, text, dip-based size, padding and color,
     * overriding the pixel size set at creation; tvRight must exist. setUnfocusStatus sets the
     * same five properties, so the two can alternate freely.
     */
    public void setFocusStatus() {
        tvRight.setBackgroundResource(R.drawable.base_green_solid_follow_bg);
        tvRight.setText("已关注");
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tvRight.setPadding(padding15, padding3, padding15, padding3);
        tvRight.setTextColor(Color.parseColor("#24C77E"));
    }

    public void setUnfocusStatus() {
        tvRight.setBackgroundResource(R.drawable.base_focus_txt_bg);
        tvRight.setText("关注");
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvRight.setPadding(padding15, padding3, padding15, padding3);
        tvRight.setTextColor(Color.parseColor("#ffffff"));
    }


    public ImageView getRoundedImageView() {
        return roundedImageView;
    }

    /**
     * Only rlMain changes; this view and the divider keep their own backgrounds.
     */
    public void setBgColor(int bgColor) {
        if (rlMain != null) {
            rlMain.setBackgroundColor(bgColor);
        }
    }

    /**
     * After setBackgroundColor, this view's background is a color drawable, so getBackground is
     * non-null and its alpha can be set to 0.
     */
    public void setTransparent() {
        rlMain.setBackgroundColor(Color.TRANSPARENT);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.getBackground().setAlpha(0);
    }

    public void setBgRes(int bgRes) {
        if (rlMain != null) {
            rlMain.setBackgroundResource(bgRes);
        }
    }

    /**
     * Rebuilds the right region in DOUBLE form with new tvRight and ivRight views; ivRight keeps
     * rightImageResource from the attributes, and the new rightAction2 chooses text-plus-image or
     * two images, as during construction. llRightLayout must exist, so rightType must not have
     * been NONE.
     */
    public void setRightViewWith2Image(int rightAction2, int rightImageResource2) {
        llRightLayout.removeAllViews();
        this.rightAction2 = rightAction2;
        this.rightImageResource2 = rightImageResource2;
        initTypeViewOfRightTxt(context);
        //图片 收藏(Ta的收藏)，分享  分享,搜索->都是图片
        initTypeViewOfRightOneView(context);

        //添加到llRightLayout
        initTypeViewOfRightDoubleView(context);
    }

    /**
     * Forces rightAction2 to ACTION_RIGHT_TEXT, giving text, a spacer and an image; a later
     * tvRight tap then reports ACTION_RIGHT_TEXT as the second argument. The text shown is
     * rightText, which may be null.
     */
    public void setRightViewWithTxtAndImage() {
        llRightLayout.removeAllViews();
        rightAction2 = ACTION_RIGHT_TEXT;
        initTypeViewOfRightTxt(context);
        initTypeViewOfRightOneView(context);
        initTypeViewOfRightDoubleView(context);
    }

    /**
     * The replacement ivRight gets no click or touch listener, so onClick never sees taps on it.
     */
    public void setRightImage(int imageRes) {
        llRightLayout.removeAllViews();
        ivRight = new ImageView(context);
        ivRight.setImageResource(imageRes);
        llRightLayout.addView(ivRight, rightTextParams);
    }

    /**
     * Sets rightAction so a tvRight tap reports ACTION_RIGHT_TEXT, unless rightAction2 is above 0,
     * which the tvRight branch checks first.
     */
    public void setRightTxt() {
        llRightLayout.removeAllViews();
        rightAction = ACTION_RIGHT_TEXT;
        initTypeViewOfRightTxt(context);
        llRightLayout.addView(tvRight, rightTextParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event other than ACTION_UP dims the view to half alpha, and only ACTION_UP
        // restores it; returning false lets the view's own handling still raise onClick.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP) {
            v.setAlpha(0.5f);
        } else {
            v.setAlpha(1f);
        }
        return false;
    }

    /**
     * {@linkplain CollectImage }
     */
    public void setCollectImage(@CollectImage int type) {
        // ivRight2 exists only after the two-image DOUBLE layout was built, so in every other
        // layout this call does nothing.
        if (ivRight2 == null) {
            return;
        }
        switch (type) {
            case COLLECT_IMAGE_WHITE:
                ivRight2.setImageResource(R.drawable.icon_base_action_bar_uncollect);
                break;
            case COLLECT_IMAGE_BLACK:
                ivRight2.setImageResource(R.drawable.icon_base_action_bar_collect);
                break;
            case COLLECT_IMAGE_YELLOW:
                ivRight2.setImageResource(R.drawable.icon_base_collect_selected);
                break;
        }
    }

    /**
     * 单独设置收藏图标
     *
     * @param imageRes
     */
    public void setCustomCollectImage(int imageRes) {
        if (ivRight2 != null) {
            ivRight2.setImageResource(imageRes);
        }
    }


    /**
     * Delegates to View.generateViewId so generated ids do not collide; the RelativeLayout rules
     * need them to anchor one region to another.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }

    @Override
    public void onClick(View v) {
        if (titleBarClickListener == null) {
            return;
        }

        // Checks run by identity in this order, and the first match wins. Left text, rounded and
        // close images report ACTION_LEFT_TEXT, and ivLeft reports ACTION_LEFT_BACK, all in the
        // first argument. ivRight2 reports rightAction2 in the second argument with 0 first, and
        // ivRight reports rightAction in the first. The tab argument is always empty.
        if (v == roundedImageView || v == tvLeft) {
            titleBarClickListener.onTitleBarClick(v, ACTION_LEFT_TEXT, 0, "");
        } else if (v == ivLeft) {
            titleBarClickListener.onTitleBarClick(v, ACTION_LEFT_BACK, 0, "");
        } else if (v == ivRight2) {
            titleBarClickListener.onTitleBarClick(v, 0, rightAction2, "");
        } else if (v == ivRight) {
            titleBarClickListener.onTitleBarClick(v, rightAction, 0, "");
        } else if (v == tvRight) {
            // tvRight prefers rightAction2: with rightAction 3 and rightAction2 5 a tap reports
            // (0, 5); with both at their -1 fallback nothing is sent.
            if (rightAction2 > 0) {
                titleBarClickListener.onTitleBarClick(v, 0, rightAction2, "");
            } else {
                if (rightAction > 0)
                    titleBarClickListener.onTitleBarClick(v, rightAction, 0, "");
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns callbacks off.
     */
    public void setOnTitleBarClickListener(OnTitleBarClickListener onTitleBarClickListener) {
        this.titleBarClickListener = onTitleBarClickListener;
    }

    /**
     * The first argument carries left actions and rightAction, the second carries rightAction2,
     * and whichever is unused is 0.
     */
    public interface OnTitleBarClickListener {
        void onTitleBarClick(View v, @Action int rightAction, @Action int rightAction2, String tab);
    }
}
