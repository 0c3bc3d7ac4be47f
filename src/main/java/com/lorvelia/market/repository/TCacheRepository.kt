/*
 * Keeps the signed-in user in memory and mirrors it, plus the login account and password, into the
 * app's SharedPreferences. saveUserCache writes the user as JSON, and loadUserCache reads that
 * JSON back into memory. isLogin, uid and ticket read only the in-memory copy, so loadUserCache or
 * saveUserCache must run before requests need them. logout clears the stored user and password at
 * once, but clears the in-memory user only when the server call returns.
 */
package com.lorvelia.market.repository

import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.lorvelia.market.TApplication
import com.lorvelia.market.model.UserModel
import com.lorvelia.market.repository.base.TReqCallback

/**
 * APP缓存类
 */
object TCacheRepository {
    /**
     * Set by saveUserCache and loadUserCache, and cleared only inside the logout callbacks;
     * isLogin, uid and ticket all read this copy rather than the preferences.
     */
    var user: UserModel? = null

    /**
     * 存储登陆信息
     */
    fun saveLoginInfo(account: String, pwd: String) {
        // If cacheHandle() returns null, every safe call below is skipped and nothing is stored.
        val sp = TApplication.cacheHandle()
        val edit = sp?.edit()
        edit?.putString("login_account", account)?.putString("login_pwd", pwd)?.apply()
        edit?.apply()
    }

    /**
     * 缓存用户信息
     */
    fun saveUserCache(user: UserModel, ticket: String?) {
        // The ticket is set on the same object that is serialized below, so the stored JSON
        // carries it and a later loadUserCache restores a logged-in state.
        this.user = user.apply { this.ticket = ticket }
        val sp = TApplication.cacheHandle()
        val edit = sp?.edit()
        edit?.putString("user_info", Gson().toJson(user))?.apply()
        edit?.apply()
    }

    fun getLoginAccount(): String? {
        val sp = TApplication.cacheHandle()
        // A missing key gives "", so null comes back only when cacheHandle() returns null.
        return sp?.getString("login_account", "")
    }

    fun getLoginPwd(): String? {
        val sp = TApplication.cacheHandle()
        return sp?.getString("login_pwd", "")
    }

    fun loadUserCache() {
        val sp = TApplication.cacheHandle()
        // The "{}" default makes Gson build a UserModel with nothing set from JSON instead of
        // null, so isLogin then depends on that model's own defaults.
        val json = sp?.getString("user_info", "{}")
        user = Gson().fromJson(json, UserModel::class.java)
    }

    fun logout() {
        //退出登陆
        TRemoteRepository.unlogin(object : TReqCallback<Int>() {
            override fun onSuccess(result: Int?) {
                user = null
                Log.e("TRemoteRepository", "unlogin seccuss")
            }

            override fun onError(error: com.lorvelia.supreme.sdk.net.Error?) {
                user = null
                Log.e("TRemoteRepository", error?.errorMsg ?: "")
            }

        })
        //停止定位
        TApplication.context.stopLocation()
        //保留账户，删除密码
        val sp = TApplication.cacheHandle()
        val edit = sp?.edit()
        // The account key is left in place, so getLoginAccount can still fill the login form after
        // logout.
        edit?.remove("login_pwd")?.remove("user_info")?.commit()
        edit?.apply()
    }

    fun isLogin(): Boolean {
        // Both id and ticket must be non-null; a cached user without a ticket counts as logged
        // out.
        return !(user?.id == null || user?.ticket == null)
    }

    fun uid(): Int? {
        return user?.id
    }

    fun ticket(): String? {
        return user?.ticket
    }
}
