/*
 * Shows a full-screen upload progress dialog that starts uploading as soon as it is created. For
 * camera input it uploads only the first picture, after passing it through
 * CommonUtils.pictureRemarkExc with the user's name as title and the current address as
 * description; otherwise it uploads every picked picture. Results reach the callback as one URL
 * with "urlCamera", or as a JSON array of URLs with "urlAlbum" once the user confirms a success
 * and failure summary. Replies close the dialog, and isCancel, set by cancelling, stops the
 * callback.
 */
package com.lorvelia.market.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageButton
import com.google.gson.Gson
import com.luck.picture.lib.entity.LocalMedia
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.common.CommonUtils
import com.lorvelia.market.common.DefObserver
import com.lorvelia.market.repository.TCacheRepository
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.supreme.sdk.net.Error
import com.lorvelia.supreme.sdk.upload.OnUploadCallbackImp
import com.lorvelia.supreme.sdk.upload.UploadBean
import com.lorvelia.supreme.sdk.upload.UploadResponse
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.reflect.KFunction2

class UploadPicDialog(context: Context, private val pics: List<LocalMedia>, private val isCamera : Boolean,
                      private val callback: KFunction2<String, String, Unit>) : Dialog(context,R.style.TranslucentDialog1) {
    /**
     * Set when the dialog is cancelled, by its button, a touch outside or back, and read by the
     * album upload loop and by the upload's reply.
     */
    var isCancel = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dlg_pic_upload)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        setOnCancelListener { isCancel = true }
        findViewById<ImageButton>(R.id.btn_cancel).setOnClickListener {
            isCancel = true
            this@UploadPicDialog.dismiss()
        }
        if (isCamera){
            uploadCamera()
        }else{
            uploadPicture()
        }
    }

    fun uploadCamera() {
        // The work runs on an io thread and its result arrives on the main thread; an exception
        // thrown inside create, such as from an empty pics list, reaches onError like an upload
        // failure.
        Single.create<String> { emitter ->
            val location = TApplication.context.getLocation(true)
            // The compressed file is preferred; realPath is used only when compressPath is null.
            val filePath = pics[0].compressPath ?: pics[0].realPath
            val user = TCacheRepository.user
            val name = user?.realName ?: ""
            val address = location?.address  ?: ""
            // type is 2 when the picture has a non-empty fileName and 1 otherwise; a missing name
            // or address becomes an empty string.
            val uploadPath =
                CommonUtils.pictureRemarkExc(type = if (!TextUtils.isEmpty(
                        pics[0].fileName
                    )
                ) 2 else 1, originPath = pics[0].path, context = context,
                    path = filePath, title = name , desc = address, isBase64 = false)
            TRemoteRepository.newUploadFile(context, uploadPath,object : OnUploadCallbackImp(){
                override fun onUploadResponse(
                    response: UploadResponse?,
                    originalData: MutableList<File>?,
                    urls: MutableList<String>?,
                    noHostUrl: MutableList<String>?
                ) {
                    super.onUploadResponse(response, originalData, urls, noHostUrl)
                    // Success needs every file counted as uploaded and at least one URL; only the
                    // first URL is emitted.
                    if (response != null && urls!= null && response.count == response.successCount && urls.size > 0){
                        emitter.onSuccess(urls[0])
                    }else{
                        // tryOnError ignores the error if the Single has already finished, so a
                        // later failure signal does not throw.
                        emitter.tryOnError(Exception("图片上传失败"))
                    }
                }

                override fun onUploadFailure(count: Int, index: Int, file: File?, upload: UploadBean?) {
                    super.onUploadFailure(count, index, file, upload)
                    emitter.tryOnError(Exception("图片上传失败"))
                }
            })
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            DefObserver<String>() {
            // The dialog is dismissed before the callback, which a cancelled upload does not get.
            override fun onSuccess(t: String) {
                dismiss()
                if (isCancel) return
                callback.invoke(t,"urlCamera")

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // On failure the dialog just closes and no callback is made.
                dismiss()
            }
        })

    }

    fun uploadPicture() {
        val files: ArrayList<File> = ArrayList()
        for (media in pics) {
            try {
                // If both paths are null the File constructor throws, so the picture is logged and
                // skipped and later counts as failed in the summary.
                files.add(File(media.compressPath ?: media.realPath))
            } catch (e: Exception) {
                Log.e("图片上传", e.toString())
            }
            // A cancel seen here clears the list and shows a summary of 0 succeeded with every
            // picture failed, and its confirm sends an empty JSON array.
            if (isCancel) {
                files.clear()
                AlertDialog.Builder(context).setMessage("上传结果\n成功数：" + files.size + "\n失败数：" + (pics.size - files.size))
                    .setPositiveButton("确认"
                    ) { dialog, _ ->
                        callback.invoke(Gson().toJson(ArrayList<String>()), "urlAlbum")
                        dialog.dismiss()
                    }.create().show()
                break
            }
        }
        TRemoteRepository.newUploadFiles(context, files,object : OnUploadCallbackImp(){
            override fun onUploadResponse(
                response: UploadResponse?,
                originalData: MutableList<File>?,
                urls: MutableList<String>?,
                noHostUrl: MutableList<String>?
            ) {
                super.onUploadResponse(response, originalData, urls, noHostUrl)
                dismiss()
                // A cancelled upload shows no summary and gives no callback.
                if (isCancel) return
                if (urls != null && urls.size > 0) {
                    // Counts compare URLs with picked pictures, so 5 picked and 3 URLs show 3
                    // succeeded and 2 failed; a null or empty URL list shows nothing and makes no
                    // callback.
                    AlertDialog.Builder(context).setMessage("上传结果\n成功数：" + urls.size + "\n失败数：" + (pics.size - urls.size))
                        .setPositiveButton("确认"
                        ) { dialog, _ ->
                            callback.invoke(Gson().toJson(urls), "urlAlbum")
                            dialog.dismiss()
                        }.create().show()
                }
            }

            override fun onUploadError(error: Error?) {
                super.onUploadError(error)
                // An upload error only closes the dialog; the callback is not invoked.
                dismiss()
            }
        })
    }
}
