/*
 * Shows a template-driven check form whose items come from a JSON config and whose title comes
 * from a remote request. initParam reads checkType and relateCode from the intent and hashes them
 * into a per-check config id. requestData then calls getTitleData, which fetches the title. On
 * success it takes the config the superclass already holds, or parses the template from
 * getConfigData, stamps it with this check's values and builds the views. Subclasses change the
 * form by overriding getConfigData.
 */
package com.lorvelia.market.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvelia.market.R;
import com.lorvelia.market.common.CommonUtils;
import com.lorvelia.market.model.MeetingConfigModel;
import com.lorvelia.market.model.TrainDetail;
import com.lorvelia.market.repository.TRemoteRepository;
import com.lorvelia.market.repository.base.TReqCallback;

import java.math.BigInteger;

/**
 * 模版答题示例
 */
public class TaskActivity extends MeetingRecordActivity  {


    /**
     * Fallback id returned by createId when the content is empty or when hashing or parsing
     * throws.
     */
    public static final int ConfigId = 141111;
    /**
     * Id derived from checkType and relateCode. It is passed to setConfigId and later written into
     * the config, so the same pair always yields the same id.
     */
    private int mCreateId;
    /**
     * Template JSON for the form, filled lazily by getConfigData and then reassigned in
     * getTitleData before parsing.
     */
    String configData;

    /**
     * Read from the intent with default 1; 5 selects the second built-in template and any other
     * value the first.
     */
    private int checkType ;
    private String relateCode;
    private TextView detailView;
    private View titleLayout;


    /**
     * 抽查1
     */
    private String checkType1Json="{\n" +
            "    \"configId\": 141222,\n" +
            "    \"dayProcessRelateVOList\": [\n" +
            "        {\n" +
            "            \"ifShowSupportChoice\": 0,\n" +
            "            \"taskCode\": \"5!508!50820!01\",\n" +
            "            \"maxLimit\": 1,\n" +
            "            \"fieldRequired\": 1,\n" +
            "            \"taskName\": \"图片\",\n" +
            "            \"id\": 226,\n" +
            "            \"titleTip\": \"*必填 演练设计师均需在图片中体现\",\n" +
            "            \"taskSubType\": 1,\n" +
            "            \"writeRequired\": \"100\",\n" +
            "            \"showTip\": \"https://pic.example/te/osf/a42f977e1e3149e9b974124c0077fd59.png\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"ifShowSupportChoice\": 0,\n" +
            "            \"taskCode\": \"5!508!50820!02\",\n" +
            "            \"maxLimit\": 0,\n" +
            "            \"fieldRequired\": 1,\n" +
            "            \"taskName\": \"选择参与演练的所有设计师\",\n" +
            "            \"id\": 224,\n" +
            "            \"titleTip\": \"*必填 演练设计师均需在图片中体现\",\n" +
            "            \"taskSubType\": 6,\n" +
            "            \"writeRequired\": \"100\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"ifShowSupportChoice\": 0,\n" +
            "            \"taskCode\": \"5!508!50820!02\",\n" +
            "            \"maxLimit\": 0,\n" +
            "            \"fieldRequired\": 1,\n" +
            "            \"taskName\": \"录音\",\n" +
            "            \"id\": 224,\n" +
            "            \"taskSubType\": 2,\n" +
            "            \"writeRequired\": \"100\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"ifShowSupportChoice\": 0,\n" +
            "            \"taskCode\": \"5!508!50820!02\",\n" +
            "            \"maxLimit\": 500,\n" +
            "            \"fieldRequired\": 1,\n" +
            "            \"taskName\": \"完成总结\",\n" +
            "            \"id\": 164,\n" +
            "            \"taskSubType\": 3,\n" +
            "            \"writeRequired\": \"设计师张三：对业主疑虑话术掌握全面，并运用娴熟，对抽查“疑虑１、４、５”的演练阐述流畅、准确，可通关。\\n\\n设计师李四：对业主疑虑话术欠掌握，不能娴熟运用，对抽查“疑虑２、３、４”的演练阐述不流畅、且不准确，不通关。\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"taskRequire\": \"\",\n" +
            "    \"taskName\": \"\"\n" +
            "}";

    /**
     * 抽查 5
     */
    private String checkType5Json="{\n" +
            "    \"configId\": 141222,\n" +
            "    \"dayProcessRelateVOList\": [\n" +
            "        {\n" +
            "            \"ifShowSupportChoice\": 0,\n" +
            "            \"taskCode\": \"5!508!50820!01\",\n" +
            "            \"maxLimit\": 1,\n" +
            "            \"fieldRequired\": 1,\n" +
            "            \"taskName\": \"图片\",\n" +
            "            \"titleTip\": \"*必填 演练设计师均需在图片中体现\",\n" +
            "            \"id\": 226,\n" +
            "            \"taskSubType\": 4,\n" +
            "            \"writeRequired\": \"100\",\n" +
            "            \"showTip\": \"https://pic.example/te/osf/dcd109ccc123421db6019c68b625be80.png\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"ifShowSupportChoice\": 0,\n" +
            "            \"taskCode\": \"5!508!50820!02\",\n" +
            "            \"maxLimit\": 500,\n" +
            "            \"fieldRequired\": 1,\n" +
            "            \"taskName\": \"完成总结\",\n" +
            "            \"id\": 164,\n" +
            "            \"taskSubType\": 3,\n" +
            "            \"writeRequired\": \"应参训人员：老板（负责人）王一、主接设计师张三／主接设计师李四。实际签到三人，未出现人员缺训情况，且学员参训态度积极，未中途私自离场退训，准许培训合格；\\n\\n应参训人员：（负责人）王一、主接设计师张三／主接设计师李四。实际签到一人，（或出现严重迟到（早退）情况），参训态度消极，培训不合格。\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"taskRequire\": \"\",\n" +
            "    \"taskName\": \"\"\n" +
            "}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById only finds scroll_view once a layout has been set, so this has to follow
        // super.onCreate.
        findViewById(R.id.scroll_view).setBackgroundColor(Color.parseColor("#ECEFF3"));
    }

    @Override
    public void initParam() {
        super.initParam();
        // A missing checkType extra becomes 1; a missing relateCode stays null and is concatenated
        // as the text null.
        checkType=getIntent().getIntExtra("checkType",1);
        relateCode=getIntent().getStringExtra("relateCode");
        // This is string concatenation, not addition: checkType 5 with relateCode A7 hashes the
        // text 5A7.
        mCreateId=createId(checkType+relateCode);//动态id
        setConfigId(mCreateId);

        Log.d("TaskActivity", "initParam() bbc>> checkType>> "+checkType);
        Log.d("TaskActivity", "initParam() bbc>> relateCode>> "+relateCode);
        Log.d("TaskActivity", "initParam() bbc>> mCreateId>> "+mCreateId);
    }

    /**
     * Turns each pair of hex digits into one byte, with the first digit shifted left four bits;
     * for example a4 gives 10*16+4 = 164, stored as the byte -92. It expects an even-length
     * string, since an odd one reads past the end.
     */
    private static byte[] hexStringToByteArray(String md5Hash) {
        int len = md5Hash.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2)
            data[i / 2] = (byte) ((Character.digit(md5Hash.charAt(i), 16) << 4) + Character.digit(md5Hash.charAt(i + 1), 16));

        return data;
    }

    private int createId(String content) {
        if (!TextUtils.isEmpty(content)){
            try{
                String md5=CommonUtils.INSTANCE.md5(content);
                Log.d("TaskActivity", "calcId() bbc>> with: md5Hash = ["+md5+"]");
                // Signum 1 reads the digest bytes as an unsigned number, so the decimal string has
                // no minus sign.
                String hashText = new BigInteger(1, hexStringToByteArray(md5)).toString();
                String resultString = hashText;
                // Longer results keep only their first eight digits, so 123456789012 becomes
                // 12345678. Eight digits, or any result of up to nine, always fit in an int.
                if (!TextUtils.isEmpty(hashText) && hashText.length()>9){
                    resultString = hashText.substring(0,8);
                }
                int id=Integer.parseInt(resultString);
                Log.d("TaskActivity", "createId() bbc>> with: id = ["+id+"]");
                return id;
            }catch (Exception e){
                // Any failure in hashing or parsing falls through to the fixed ConfigId.
                e.printStackTrace();

            }

        }
        return ConfigId;
    }

    @Override
    public void requestData() {
        // Loading is driven only by the title request; the form is built in its success callback.
        getTitleData();
    }

    //构造title
    @Override
    public void getTitleData() {
        // This is a virtual call, so a subclass override supplies the template instead of the
        // built-in JSON.
        configData=   getConfigData();

        TRemoteRepository.INSTANCE.getTaskTitle(checkType, relateCode, new TReqCallback<TrainDetail>() {
            @Override
            public void onSuccess(TrainDetail detail) {
                setPageMode(0);
                MeetingConfigModel config= getData();
                // The template is parsed only when the superclass holds no config yet; an existing
                // one is reused and just re-stamped.
                if(config==null){
                    Gson gson = new Gson();
                    config = gson.fromJson(configData, new TypeToken<MeetingConfigModel>(){}.getType());
                }

                String checkTypeStr=detail.getCheckTypeStr();

                // These overwrite whatever the template carried, such as its configId 141222, with
                // the values for this check.
                config.configId = mCreateId;
                config.setDecId(detail.getDecId());
                config.setCheckType(checkType);
                config.setRelateCode(relateCode);

                setData(config);
                initViews(false);


                // The shared title bar is hidden, and the check type name from the response is
                // shown in txt_title instead.
                findViewById(R.id.title_layout).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.txt_title)).setText(checkTypeStr);

                // When the response has detail text, an extra header row is inserted at index 0 of
                // the item container, ahead of any views already there.
                if (!TextUtils.isEmpty(detail.getCheckTypeDetail())){
                    View subView = View.inflate(TaskActivity.this, R.layout.item_meeting_title2, null);
                    mLlItemContainer.addView(subView, 0);
                    ((TextView)subView.findViewById(R.id.txt_points)).setText(detail.getCheckTypeDetail());
                }

            }
        });

    }

    /**
     * Picks the built-in template on the first call and caches it in configData, so later calls
     * return the same string even if checkType changes.
     */
    public String getConfigData() {
        if (TextUtils.isEmpty(configData)){
            if (checkType==5){
                configData = checkType5Json;
            }else{
                configData = checkType1Json;
            }
        }
        return configData;
    }
}
