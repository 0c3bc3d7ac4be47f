/*
 * Runs the login screen: it fills the account and password fields from the cache, removes spaces
 * from the account as the user types, and lets the eye icon switch the password between hidden and
 * plain text. When the user taps to log in, onClick checks that both fields are filled, shows a
 * progress dialog and sends the credentials to TRemoteRepository.login. The callback always closes
 * the dialog. On success it opens WebActivity with the isMainWebActivity flag and closes this
 * screen; on failure it shows the error message.
 */
package com.lorvelia.market.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.repository.TCacheRepository
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.supreme.sdk.net.Error
import com.lorvelia.supreme.sdk.net.callback.ReqCallback
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils

class LoginActivity : AppCompatActivity() {
    var etAccount: EditText? = null
    var etPwd: EditText? = null
    var passwordEye: ImageView? = null
    private var showPasswordEye = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_login)
        init()
    }

    fun init() {
        // Clears the application-wide Notify flag each time this screen sets itself up.
        TApplication.context.Notify = false
        etAccount = findViewById(R.id.et_account)
        etPwd = findViewById(R.id.et_password)
        passwordEye = findViewById(R.id.et_password_eye)
        // Fields are filled before the space-stripping watcher is added, so cached text is set as
        // it is and is not filtered.
        etAccount?.setText(TCacheRepository.getLoginAccount())
        etPwd?.setText(TCacheRepository.getLoginPwd())
        etAccount?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // 账号中不允许出现空格，输入后立即去掉
                if (charSequence.toString().contains(" ")) {
                    // The account is split on spaces and joined back, so "ab c" becomes ["ab","c"]
                    // and then "abc". The setText call fires onTextChanged again, but the new text
                    // has no spaces, so the loop stops after one pass.
                    val strArr = charSequence?.toString()?.split(" ")
                    val str = StringBuffer()
                    val size = strArr!!.size
                    for (index in 0 until size) {
                        str.append(strArr[index])
                    }
                    etAccount?.setText(str.toString())
                    // The cursor is put back where the edit began: typing a space after "ab" gives
                    // start 2, the text stays "ab", and the cursor stays at 2.
                    etAccount?.setSelection(start)
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        passwordEye?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // showPasswordEye holds the current visibility. Each tap flips it, keeps the
                // icon's selected state in step with it and swaps the transformation on the
                // password field.
                if (!showPasswordEye) {
                    showPasswordEye = true
                    passwordEye?.setSelected(true)
                    etPwd?.setTransformationMethod(HideReturnsTransformationMethod())
                } else {
                    showPasswordEye = false
                    passwordEye?.setSelected(false)
                    etPwd?.setTransformationMethod(PasswordTransformationMethod())
                }
            }
        })
    }

    fun onClick(v: View) {
        // TextUtils.isEmpty treats null as empty, so a missing view also shows the prompt.
        if (TextUtils.isEmpty(etAccount?.text)) {
            TSDKToastUtils.show("请输入账号...")
            return
        }
        if (TextUtils.isEmpty(etPwd?.text)) {
            TSDKToastUtils.show("请输入密码...")
            return
        }
        // Shown while the request runs and dismissed in both callbacks, so it cannot stay on
        // screen after a reply.
        val mDialog = ProgressDialog(this)
        mDialog.show()
        TRemoteRepository.login(
            etAccount?.text.toString(), etPwd?.text.toString(), object :
                ReqCallback<String>() {
                override fun onSuccess(bean: String) {
                    mDialog.dismiss()

                    // The returned string is not used. Success only starts the next screen.
                    val bundle = Bundle()
                    bundle.putBoolean("isMainWebActivity", true)
                    val intent = Intent(
                        this@LoginActivity,
                        WebActivity::class.java
                    )
                    intent.putExtras(bundle)
                    startActivity(intent)
                    // finish takes the login screen off the back stack, so Back from WebActivity
                    // does not return here.
                    finish()
                }

                override fun onError(error: Error?) {
                    mDialog.dismiss()
                    TSDKToastUtils.show(error?.errorMsg  ?:"未知错误")
                }
            })
    }
}
