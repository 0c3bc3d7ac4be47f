/*
 * Sends two chained test requests through the HTTP engine. createPlan posts a plan with fixed
 * field values and a start time six minutes from now. When the JSON reply has an "id", its success
 * callback calls planSignIn, which posts a sign-in for that plan. Both requests declare String as
 * the result type, so callbacks get the raw reply text, which is logged. queue() is asynchronous,
 * so the sign-in starts only once the create reply has arrived.
 */
package com.lorvelia.market.util

import com.google.gson.reflect.TypeToken
import com.lorvelia.market.repository.TCacheRepository
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.market.repository.base.TReqParams
import com.lorvelia.supreme.sdk.net.TSDKHttpEngine
import com.lorvelia.supreme.sdk.net.callback.ReqCallback
import com.lorvelia.supreme.sdk.net.core.GroupManager
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils
import org.json.JSONObject

class ApiTest {

    /**
     * 测试接口
     */
    fun planSignIn(planId: Int) {
        // Saves the plan id as a string under "idid" before the request is queued; nothing in this
        // class reads it back.
        TSDKSPUtils.getInstance("record_test_test").put("idid", planId.toString())//计划id
        // add() pairs the built request with its callback, and queue() submits it; onSuccess runs
        // later with the reply body.
        TSDKHttpEngine.with().add(
            TReqParams.Builder()
                .setPath("dsp/fls/saleSystem/outsideWorkPlan/signIn")
                .setParams("imgUrlList", arrayListOf("https://img.market.example/tc/delivery/0b56b933ab344abcbec61c1121019b44.jpg"))
                .setParams("address", "示例省示例市示例区示例街道示例路")
                .setParams("isSK", 0)
                .setParams("planId", planId)
                .setParams("xaxis", 113.950055)
                .setParams("yaxis", 22.580807)
                .setParams("skImageUrl", "")
                .setType(object : TypeToken<String>() {}.type)
                .build(),
            object : TReqCallback<String>() {
                override fun onSuccess(result: String) {
                    Logs.e(
                        "ApiTest",
                        "createPlan",
                        "with: result = [" + result + "]"
                    )
                }
            }
        ).queue()
    }

    fun createPlan() {
        Logs.e("ApiTest", "createPlan", "with:>>>>>>>>>>>")
        // planTime is in seconds, not milliseconds: at 1,000,000,000 ms the value is 1,000,000 + 6
        // * 60 = 1,000,360.
        TSDKHttpEngine.with().add(
            TReqParams.Builder()
                .setPath("dsp/fls/saleSystem/outsideWorkPlan/createPlan")
                .setParams("planType", 0)//计划类型
                .setParams("topic", "新商家邀约拜访")//主题
                .setParams("assistUserId", arrayOf<String>())
                .setParams("customerAddress", "示例省示例市示例区示例街道示例路")
                .setParams("customerId", "531089")//客户id
                .setParams("ownerUserId", TCacheRepository.uid())//计划负责人id
                .setParams("planTime", System.currentTimeMillis() / 1000 + 6 * 60)//计划预约开始时间
                .setParams("repeatDay", "")
                .setParams("repeatEndTime", 0)
                .setParams("repeatType", 0)
                .setParams("xaxis", 113.950055)
                .setParams("yaxis", 22.580807)
                .setParams("provinceId", 14)
                .setParams("cityId", "1130")
                .setParams("areaId", 1124)
                .setType(object : TypeToken<String>() {}.type)
                .build(),
            object : TReqCallback<String>() {

                override fun onSuccess(json: String) {
                    Logs.e(
                        "ApiTest",
                        "createPlan",
                        "with: json = [" + json + "]"
                    )
                    // Only a top-level "id" in the reply starts the sign-in; getInt accepts a
                    // number or a numeric string, so a reply without "id" ends the chain here.
                    val jsonObject = JSONObject(json)
                    if (jsonObject.has("id")) {
                        val id = jsonObject.getInt("id")
                        planSignIn(id)
                    }
                }

                // Adds nothing to the base onEnd behaviour.
                override fun onEnd() {
                    super.onEnd()
                }
            }
        ).queue()
    }

}
