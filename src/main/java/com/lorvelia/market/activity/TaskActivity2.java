/*
 * Reads a module's query parameters from a JSON intent extra, hands them to the parent's data
 * model and day-modules request, then renders the returned items as rounded cards of styled text
 * rows. The call order is initParam, loadPageData, getDayModulesData, then addItem. For each item,
 * addCard walks the columns and addTypeItem picks a builder from the column's type string.
 * Builders such as addLeftRightLayout and addCardAvatar can take the following column into a
 * right-hand slot and set its added flag, so the walk then skips it. createTextView applies a
 * TextStyleModel, and handlerTextStyle enlarges a numeric value that follows the full-width colon
 * separator.
 */
package com.lorvelia.market.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvelia.market.R;
import com.lorvelia.market.dialog.DialogUtils;
import com.lorvelia.market.model.DayModules;
import com.lorvelia.market.model.EncryptionModel;
import com.lorvelia.market.model.MeetingConfigModel;
import com.lorvelia.market.model.TaskModel;
import com.lorvelia.market.model.TaskValueModel;
import com.lorvelia.market.model.TextStyleModel;
import com.lorvelia.market.repository.TRemoteRepository;
import com.lorvelia.market.repository.base.TReqCallback;
import com.lorvelia.market.util.ViewUtil;
import com.lorvelia.supreme.sdk.imageloader.TSDKImageLoader;
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class TaskActivity2 extends MeetingRecordActivity {

    /**
     * initParam fills these four fields from the intent JSON; an empty moduleName makes
     * getDayModulesData skip the request.
     */
    private String moduleName;
    private int decId;
    private int dateType;
    private long datePeriod;
    /**
     * Full-width colon that getTaskValueText places between label and value, and that
     * handlerTextStyle splits on to find a numeric value.
     */
    private static final String splitKey="：";
    /**
     * Bullet prefix getTaskValueText adds to unlabeled values of the types listed in
     * checkTextType.
     */
    private static final String splitKey2="· ";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.scroll_view).setBackgroundColor(Color.parseColor("#ECEFF3"));
    }

    @Override
    public void initParam() {
        super.initParam();
        // Expects the shape data.params.{moduleName, decId, dateType, datePeriod}; a missing
        // extra, invalid JSON or absent data/params object throws inside the try, and the empty
        // catch leaves the not-yet-set fields at null or 0.
        String json=getIntent().getStringExtra("json");
        try {
            JSONObject jsonObject=new JSONObject(json);
            JSONObject dataObject=jsonObject.optJSONObject("data");
            JSONObject paramsObject=dataObject.optJSONObject("params");
            moduleName=paramsObject.optString("moduleName");
            decId=paramsObject.optInt("decId");
            dateType=paramsObject.optInt("dateType");
            datePeriod=paramsObject.optLong("datePeriod");

        }catch (Exception ignored){}
    }

    @Override
    public void loadPageData() {
        super.loadPageData();
        // Copies decId and a new ParamsInfo into the parent's model only when one exists;
        // otherwise the parsed values go only to getDayModulesData.
        if (getData() != null){
            getData().setDecId(decId);
            MeetingConfigModel.ParamsInfo paramsInfo=new MeetingConfigModel.ParamsInfo();
            paramsInfo.setDatePeriod(datePeriod);
            paramsInfo.setModuleName(moduleName);
            paramsInfo.setDateType(dateType);
            getData().setParamsInfo(paramsInfo);
        }
    }

    @Override
    public void getDayModulesData(TReqCallback<DayModules> callback) {

        // Without a module name no request is made, and the callback gets only onEnd, with no
        // data.
        if (TextUtils.isEmpty(moduleName)){
            callback.onEnd();
            return;
        }
        // Combines the parent's config id with the parameters parsed in initParam.
        TRemoteRepository.INSTANCE.getDayModules(getConfigId(),decId, datePeriod, dateType,moduleName,callback);
    }

    @Override
    public int addItem(LinearLayout parentLayout, DayModules data) {
        // Returns 0 when nothing is added; otherwise it adds one titled section with one card per
        // item that has columns, and returns 1.
        if (data == null || data.getItems() == null || data.getItems().isEmpty()){
            return 0;
        }

        LinearLayout itemLayout= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_meeting_info,null);
        TextView serialTitleTV=itemLayout.findViewById(R.id.tv_serial_title);
        serialTitleTV.setText("数据");

        List<DayModules.ItemsBean> items=data.getItems();
        if (items != null && !items.isEmpty()){
            for (int i = 0 ;i<items.size();i++){
                DayModules.ItemsBean tradeItemBean=items.get(i);
                // Items with no columns get no card, so a section can end up holding only its
                // title.
                if (tradeItemBean == null || tradeItemBean.getCols() == null || tradeItemBean.getCols().isEmpty()){
                    continue;
                }
                List<TaskModel> expendCols=items.get(i).getCols();
                LinearLayout cardLayout= (LinearLayout) LayoutInflater.from(this).
                        inflate(R.layout.item_meeting_info_card,null);
                // Clears whatever the inflated card layout holds, so the card contains only the
                // rows addCard adds.
                cardLayout.removeAllViews();
                addCard(cardLayout,expendCols);

                // Adds 12dp above each card to separate it from the one before.
                LinearLayout.LayoutParams cardParams=getDefLayoutParams(0,12,0,0);
                itemLayout.addView(cardLayout,cardParams);

                ViewUtil.setViewRadius(cardLayout,4);
            }
        }
        parentLayout.addView(itemLayout);
        return 1;
    }

    /**
     * Dispatches one column by type; nextTask is the column after it or null. Example: cols
     * [FINE_TEXT, RIGHT_MUTI_TEXT]: at i=0 FINE_TEXT pairs with RIGHT_MUTI_TEXT in a left/right
     * row and marks it added; at i=1 the isAdded check returns, so nothing is drawn twice.
     */
    private void addTypeItem(LinearLayout linearLayout, TaskModel taskModel, TaskModel nextTask){
        if (taskModel == null || taskModel.isAdded()){
            return;
        }
        switch (taskModel.getType()){
            // An avatar row always takes the following column, whatever its type, as its
            // right-hand content.
            case "AVATAR": //带 头像的 部分
                addCardAvatar(linearLayout,taskModel,nextTask);
                break;
            // Multi-line grey-background text; it never pairs with the next column.
            case "BOTTOM_TEXT":
                addText(linearLayout,taskModel, new TextStyleModel()
                        .setSingleLine(false).setBackgroundColor("#F8F8F8")
                        .setPaddingTop(10)
                        .setPaddingRight(5)
                        .setTxtColor("#7E807E"));
                break;
            case "ENCRYPTED_TEXT": //加密信息  ==  联系方式
                addEncryptedText(linearLayout,taskModel);
                break;
            case "EXCEPTION_LIST": //异常单列表
                addTextList(linearLayout,taskModel,new TextStyleModel().setTxtColor("#FF5353"));
                break;
            // These types, with FOLLOW_UP_STATUS, PUNCH_CARD_TEXT, FREEZE_TEXT, REFERENCE_PARAMS
            // and COMPANY_DATA_EXCEPTION_TEXT, pass nextTask, so they pair with the following
            // column whenever one exists.
            case "FINE_TEXT":
                addText(linearLayout,taskModel, new TextStyleModel().setTxtColor("#FF5353"),nextTask
                        ,new TextStyleModel().setGravity(Gravity.END).setPaddingLeft(0));
                break;
            case "FOLLOW_UP_STATUS": //部分 文本
            case "PUNCH_CARD_TEXT":
                addText(linearLayout,taskModel, new TextStyleModel().setTxtColor("#FF832B"),nextTask
                        ,new TextStyleModel().setGravity(Gravity.END).setPaddingLeft(0));
                break;
            case "FREEZE_TEXT":
                addText(linearLayout,taskModel, new TextStyleModel().setTxtColor("#23AD78"),nextTask
                        ,new TextStyleModel().setGravity(Gravity.END).setPaddingLeft(0));
                break;
            case "RIGHT_MUTI_TEXT": //右侧文本
                addText(linearLayout,taskModel,new TextStyleModel().setGravity(Gravity.END)
                                .setTxtColor("#7E807E"));
                break;
            case "REFERENCE_PARAMS": //参考参数
                addText(linearLayout,taskModel,
                        new TextStyleModel().setTxtColor("#7E807E")
                                .setStarDrawable(R.drawable.ic_check_g,5)
                                ,nextTask
                        ,new TextStyleModel().setGravity(Gravity.END).setPaddingLeft(0));
                break;
            case "TITLE":   //列表的标题
                addCardTitle(linearLayout,taskModel);
                break;
            case "COMPANY_DATA_EXCEPTION_TEXT"://公司数据维护
                addText(linearLayout,taskModel,
                        new TextStyleModel().setTxtColor("#3A8EF0")
                                .setEndDrawable(R.drawable.ic_arrow_blue,1),nextTask
                        ,new TextStyleModel().setGravity(Gravity.END).setPaddingLeft(0));
                break;
            // Unknown types render as plain text with the default style and never take the next
            // column.
            default:
                addText(linearLayout,taskModel,new TextStyleModel());
                break;
        }
    }

    //列表的标题
    private void addCardTitle(LinearLayout linearLayout,TaskModel taskModel) {
        if (linearLayout == null || taskModel == null){
            return;
        }
        taskModel.setAdded(true);
        linearLayout.addView(createTextView(getTaskValueText(taskModel.getType(),taskModel.getTaskValue()),
                new TextStyleModel().setTxtColor("#2F2F2F").setTxtSize(16)
                .setPaddingTop(12).setPaddingBottom(0).setPaddingHorizontal(11)),getDefLayoutParams());
    }

    /**
     * With a partner column, rendering goes to the two-pane layout. Otherwise it draws one
     * TextView for taskValue and one for each taskValueList entry, all with the same style object.
     * That object is changed in place, which is why each caller builds a new one.
     */
    private void addText(LinearLayout linearLayout, TaskModel taskModel, TextStyleModel textStyleModel, TaskModel next, TextStyleModel nextStyleModel) {
        if (linearLayout == null || taskModel == null || textStyleModel == null){
            return;
        }
        if (next != null) {
            addLeftRightLayout(linearLayout,taskModel,textStyleModel,next,nextStyleModel);
        }else{
            taskModel.setAdded(true);
            // isNext is set only when a column is placed in a right-hand slot; such text is
            // right-aligned with 11dp right padding.
            if (taskModel.isNext()){
                textStyleModel.setGravity(Gravity.END).setPaddingLeft(0).setPaddingRight(11);
            }
            // Right of an avatar, the text also gets 11dp top padding; both right-slot callers set
            // preType, so a right column after AVATAR gets both adjustments.
            if ("AVATAR".equals(taskModel.getPreType())){//头像 左右布局
                textStyleModel.setGravity(Gravity.END).setPaddingLeft(0)
                        .setPaddingTop(11).setPaddingRight(11);
            }
            // taskValue and taskValueList are independent; either, both or neither may produce
            // rows.
            if (taskModel.getTaskValue() != null){
                linearLayout.addView(createTextView(getTaskValueText(taskModel.getType(),taskModel.getTaskValue()),textStyleModel)
                        ,getDefLayoutParams());
            }
            List<TaskValueModel> taskValues=taskModel.getTaskValueList();

            if (taskValues != null && !taskValues.isEmpty()){
                for (int i=0;i<taskValues.size();i++){
                    linearLayout.addView(createTextView(getTaskValueText(taskModel.getType(),taskValues.get(i)),textStyleModel)
                            ,getDefLayoutParams());
                }
            }
        }
    }

    //左右布局
    private void addLeftRightLayout(LinearLayout linearLayout, TaskModel taskModel, TextStyleModel textStyleModel, TaskModel next, TextStyleModel nextStyleModel) {
        if (linearLayout == null || taskModel == null || textStyleModel == null || next == null ||nextStyleModel == null){
            return;
        }

        LinearLayout rightLeftLayout= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_meeting_info_left_right_item,null);
        linearLayout.addView(rightLeftLayout,getDefLayoutParams());
        LinearLayout leftLayout=rightLeftLayout.findViewById(R.id.ll_left);
        LinearLayout rightLayout=rightLeftLayout.findViewById(R.id.ll_right);
        taskModel.setAdded(true);
        TextView textView=createTextView(getTaskValueText(taskModel.getType(),taskModel.getTaskValue())
                ,textStyleModel);
        leftLayout.addView(textView,getDefLayoutParams());
        //公司数据维护 在这个类型处理
        if ("COMPANY_DATA_EXCEPTION_TEXT".equals(taskModel.getType())){
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskValueModel taskValueModel=taskModel.getTaskValue();
                    StringBuilder stringBuilder=new StringBuilder();
                    if (taskValueModel != null){
                        try {
                            List<TaskModel> tasks=taskValueModel.getDetails();
                            for (int i = 0;i<tasks.size();i++){
                                // This local shadows the captured taskModel; from here on it
                                // refers to the current detail.
                                TaskModel taskModel=tasks.get(i);
                                stringBuilder.append('\n');
                                stringBuilder.append(taskModel.getType());
                                List<TaskValueModel> taskValueModels=taskModel.getTaskValueList();
                                if (taskValueModels != null && !taskValueModels.isEmpty()) {
                                    stringBuilder.append('\n');
                                    for (int j=0;j<taskValueModels.size();j++){
                                        TaskValueModel valueModel=taskValueModels.get(j);
                                        stringBuilder.append(valueModel.getLabel());
                                        stringBuilder.append("：");
                                        stringBuilder.append(valueModel.getText());
                                        stringBuilder.append('\n');
                                    }
                                }

                            }
                        }catch ( Exception ignored){}
                    }
                    // No dialog when taskValue is null or has no details, because the builder
                    // stays empty.
                    if (!TextUtils.isEmpty(stringBuilder.toString())){
                        DialogUtils.showDefDialog(TaskActivity2.this,stringBuilder.toString());
                    }
                }
            });
        }
        // Set before dispatch so addText sees the right-slot and predecessor flags when it styles
        // the right column.
        next.setNext(true);
        next.setPreType(taskModel.getType());
        addTypeItem(rightLayout,next,null);
    }

    //待处理异常
    private void addTextList(LinearLayout linearLayout, TaskModel taskModel, TextStyleModel textStyleModel) {
        if (linearLayout == null || taskModel == null || textStyleModel == null){
            return;
        }
        taskModel.setAdded(true);
        String json=taskModel.getValueData2Json();
        List<String> data=new Gson().fromJson(json,new TypeToken<List<String>>(){}.getType());
        StringBuilder stringBuilder=new StringBuilder();
        // For a null or empty list the TextView is still added, with empty text and the style left
        // single-line or not as given.
        if (data != null && !data.isEmpty()){
            textStyleModel.setSingleLine(false);
            for (int i=0;i<data.size();i++){
                stringBuilder.append("· ").append(data.get(i)).append("\n");
            }
        }
        // Side margins of 11dp and a 9dp top margin set this block apart from the rows around it.
        TextView textView=createTextView(stringBuilder.toString(),textStyleModel);
        linearLayout.addView(textView,getDefLayoutParams(11,9,11,0));
    }

    //联系方式
    private void addEncryptedText(LinearLayout cardLayout, TaskModel taskModel) {
        if (cardLayout == null || taskModel == null){
            return;
        }
        taskModel.setAdded(true);
        LinearLayout itemLayout= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_meeting_info_check,null);
        cardLayout.addView(itemLayout,getDefLayoutParams());
        TextView checkLeftTv=itemLayout.findViewById(R.id.tv_check_left);
        setTaskValueText(checkLeftTv,taskModel);
        itemLayout.findViewById(R.id.tv_check_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time because taskValue is read when the click happens, not when
                // the row is built.
                if (taskModel.getTaskValue() == null || taskModel.getTaskValue().getEncryption() == null){
                    return;
                }
                EncryptionModel encryptionModel=taskModel.getTaskValue().getEncryption();
                // expireTime is turned into a string by concatenation; only onSuccess is
                // overridden, so other outcomes show no dialog here.
                TRemoteRepository.INSTANCE.getBySign( encryptionModel.getSecretTxt(),
                        encryptionModel.getContactSign() ,  encryptionModel.getContactType(),
                        encryptionModel.getExpireTime() + "" , encryptionModel.getFunctionCode(),
                        new TReqCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                DialogUtils.showDefDialog(TaskActivity2.this, data);
                            }

                        });
            }
        });

    }

    /**
     * Gives each column the one after it as a possible partner; columns already taken by an
     * earlier pairing are skipped in addTypeItem.
     */
    private void addCard(LinearLayout cardLayout, List<TaskModel> cols) {
        if (cardLayout == null ||  cols == null || cols.isEmpty()) {
            return;
        }

        for (int i=0;i<cols.size();i++){
            TaskModel item = cols.get(i);
            addTypeItem(cardLayout,item,hasNext(i + 1,cols));
        }
    }

    /**
     * Returns the column at position, or null when position is at or past the end; the last column
     * therefore never has a partner.
     */
    private TaskModel hasNext(int position,List<TaskModel> taskModels){
        if (position < taskModels.size()){
            return taskModels.get(position);
        }
        return null;
    }
    //带头像的布局
    private void addCardAvatar(LinearLayout cardLayout,TaskModel taskModel, TaskModel rightTask){
        if (cardLayout == null || taskModel == null ){
            return;
        }
        taskModel.setAdded(true);
        LinearLayout itemLayout= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_meeting_info_user,null);
        cardLayout.addView(itemLayout,getDefLayoutParams());

        ImageView headIV=itemLayout.findViewById(R.id.iv_head);
        TaskValueModel taskValue=taskModel.getTaskValue();
        // With no taskValue, the image and name keep their inflated defaults, but a right-hand
        // column is still added.
        if (taskValue != null){
            TSDKImageLoader.with(this).asCircle()
                    .placeholder(R.drawable.base_oval_eee)
                    .error(R.drawable.base_oval_eee)
                    .load(taskValue.getUrl()).into(headIV);

            TextView nameTV=itemLayout.findViewById(R.id.tv_name);
            nameTV.setText(taskValue.getText());
        }

        // Marked as a right slot after AVATAR, so addText right-aligns it and adds top padding;
        // the null partner stops further pairing.
        if (rightTask != null){
            rightTask.setNext(true);
            rightTask.setPreType(taskModel.getType());
            addTypeItem(itemLayout.findViewById(R.id.ll_user_right),rightTask,null);
        }
    }

    private void setTaskValueText(TextView textView, TaskModel taskModel) {
        if (textView != null && taskModel != null && taskModel.getTaskValue() != null){
            textView.setText(getTaskValueText(taskModel.getType(),taskModel.getTaskValue()));
        }
    }

    /**
     * These five types get the "· " prefix when their value has no label.
     */
    private boolean checkTextType(String type){
        return (!TextUtils.isEmpty(type) && (type.equals("FOLLOW_UP_STATUS")
                || type.equals("FINE_TEXT") || type.equals("FREEZE_TEXT")
                || type.equals("COMPANY_DATA_EXCEPTION_TEXT")
                ||  type.equals("PUNCH_CARD_TEXT")));
    }

    /**
     * Returns "label：value" when a label is present, "· value" for unlabeled types from
     * checkTextType, the bare value otherwise, and "" for a null model. Example: label "Orders",
     * text "12" gives "Orders：12"; FINE_TEXT with no label and text "late" gives "· late".
     */
    private String getTaskValueText(String type, TaskValueModel taskValueModel){
        if (taskValueModel != null){
            String value=taskValueModel.getText();

            if (!TextUtils.isEmpty(taskValueModel.getLabel())) {
                return taskValueModel.getLabel() + splitKey + value;
            }else if (checkTextType(type)){
                return splitKey2 + value;
            }
            return value;
        }
        return "";
    }
    private LinearLayout.LayoutParams getDefLayoutParams(){
        return getDefLayoutParams(0,0,0,0);
    }
    /**
     * Full width, wrapped height; each margin is given in dp and changed to px only when positive,
     * so zero or negative leaves that margin at 0.
     */
    private LinearLayout.LayoutParams getDefLayoutParams(int left,int top,int right,int bottom){
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                ,ViewGroup.LayoutParams.WRAP_CONTENT);
        if (left > 0){
            params.leftMargin= TSDKDensityUtils.dip2px(left);
        }
        if (top > 0){
            params.topMargin= TSDKDensityUtils.dip2px(top);
        }
        if (right > 0){
            params.rightMargin= TSDKDensityUtils.dip2px(right);
        }
        if (bottom > 0){
            params.bottomMargin= TSDKDensityUtils.dip2px(bottom);
        }

        return params;
    }

    /**
     * Single-column form: with no partner, addText never takes the two-pane branch.
     */
    private void addText(LinearLayout cardLayout,TaskModel taskModel,TextStyleModel textStyleModel){
        addText(cardLayout,taskModel,textStyleModel,null,null);
    }

    private TextView createTextView(String text,TextStyleModel data){
        TextView textView=new TextView(this);
        if (data == null){
            return textView;
        }
        textView.setGravity(data.getGravity());
        // Size is read in dp units, not sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,data.getTxtSize());
        textView.setTextColor(Color.parseColor(data.getTxtColor()));
        if (!TextUtils.isEmpty(data.getBackgroundColor())){
            textView.setBackgroundColor(Color.parseColor(data.getBackgroundColor()));
        }
        // Left padding uses paddingLeft when positive, else paddingHorizontal; right padding works
        // the same way. Example: horizontal 11, left 0, right 5 gives left 11dp and right 5dp.
        // When every value is zero, the TextView keeps its own padding.
        int pH=data.getPaddingHorizontal() > 0 ? TSDKDensityUtils.dip2px(data.getPaddingHorizontal()):0;
        int pL=data.getPaddingLeft() > 0 ? TSDKDensityUtils.dip2px(data.getPaddingLeft()):0;
        int pT=data.getPaddingTop() > 0 ? TSDKDensityUtils.dip2px(data.getPaddingTop()):0;
        int pR=data.getPaddingRight() > 0 ? TSDKDensityUtils.dip2px(data.getPaddingRight()):0;
        int pB=data.getPaddingBottom() > 0 ? TSDKDensityUtils.dip2px(data.getPaddingBottom()):0;
        if (pH > 0 || pT > 0 || pB > 0|| pR > 0 || pL > 0 ){
            textView.setPadding(pL <= 0 ? pH : pL ,pT,pR > 0 ? pR : pH,pB);
        }

        if (data.isSingleLine()){
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (data.isBoldStyle()){
            TextPaint tp = textView.getPaint();
            if (tp != null){
                tp.setFakeBoldText(true);
            }

        }
        // Both calls set all four relative drawables, with 0 meaning none, so when start and end
        // are both set the end drawable replaces the start one.
        if (data.getStarDrawable() > 0) {
            textView.setCompoundDrawablePadding(TSDKDensityUtils.dip2px(data.getDrawablePadding()));
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(data.getStarDrawable(), 0, 0, 0);
        }

        if (data.getEndDrawable() > 0) {
            textView.setCompoundDrawablePadding(TSDKDensityUtils.dip2px(data.getDrawablePadding()));
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,data.getEndDrawable(), 0);
        }

        // handlerTextStyle sets styled text itself and returns true; otherwise the plain text is
        // set here.
        if (!handlerTextStyle(textView,text)) {
            textView.setText(text);
        }
        return textView;
    }
    //"标签：数字" 形式时突出显示数字部分
    private boolean handlerTextStyle(TextView textView,String text){
        if (!TextUtils.isEmpty(text) && text.contains(splitKey)){
            String str[]=text.split(splitKey);
            if (str.length > 1){
                String number=str[1];
                try {
                    Integer.parseInt(number);
                    textView.setText(getSpannableString(text,text.indexOf(number),text.length()));
                    return true;
                }catch (Exception e){
                    return false;
                }
            }
        }
        return false;
    }
    /**
     * Applies a dark color, bold and 1.2x size to the range from start (inclusive) to end
     * (exclusive); exclusive flags keep text inserted at the edges unstyled.
     */
    private static SpannableString getSpannableString(String str,int start,int end) {
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.parseColor("#333533"));
        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan styleSpan=new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        RelativeSizeSpan sizeSpan=new RelativeSizeSpan(1.2f);
        spannableString.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    /**
     * Builds a light color from three channels drawn from a new Random on each call.
     */
    private int generateMacaronColor() {
        Random random = new Random();
        int R = 200 + random.nextInt(55); // 200 <= R <= 254
        int G = 200 + random.nextInt(55); // 200 <= G <= 254
        int B = 200 + random.nextInt(55); // 200 <= B <= 254
        return Color.rgb(R, G, B);
    }

    /**
     * After the parent sets up the title, shows the name in txt_title with fake bold, if that view
     * exists in this layout.
     */
    @Override
    public void addTitle(String name) {
        super.addTitle(name);
        TextView titleTv=findViewById(R.id.txt_title);
        if (titleTv != null) {
            titleTv.setText(name);
            TextPaint textPaint=titleTv.getPaint();
            if (textPaint != null) {
                textPaint.setFakeBoldText(true);
            }
        }
    }
}
