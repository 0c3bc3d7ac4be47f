/*
 * Backs a grid of picked photos that ends with an empty "add" cell and is capped at maxCount
 * cells. Tapping the add cell asks for camera, storage and location permissions, optionally offers
 * camera or gallery, and opens PictureSelector for the number of slots left. Picked images are
 * stamped by CommonUtils.pictureListRemark with the user's real name and current address, then
 * appended to datas. Each add or delete reports a fresh copy of the list through
 * onFileChangeListener.
 */
package com.lorvelia.market.adapter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.camera.CustomCameraType
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.lorvelia.market.R
import com.lorvelia.market.TApplication
import com.lorvelia.market.common.CommonUtils
import com.lorvelia.market.common.DefObserver
import com.lorvelia.market.common.TImageloadEngine
import com.lorvelia.market.model.PicutureModel
import com.lorvelia.market.repository.TCacheRepository
import com.lorvelia.market.util.Logs
import com.lorvelia.market.view.BottomUpDialog
import com.lorvelia.market.view.OnPhotoItemClickListener
import com.lorvelia.market.view.PhotoItemView
import com.lorvelia.market.view.PicPreviewDialog
import com.lorvelia.supreme.sdk.permission.TSDKPermission
import com.lorvelia.supreme.sdk.permission.callback.ExplainReasonCallback
import com.lorvelia.supreme.sdk.permission.callback.ForwardToSettingsCallback
import com.lorvelia.supreme.sdk.permission.callback.RequestCallback
import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog
import com.lorvelia.supreme.sdk.permission.request.ExplainScope
import com.lorvelia.supreme.sdk.permission.request.ForwardScope
import com.lorvelia.supreme.sdk.utils.TSDKActivityUtils
import java.util.LinkedList
import kotlin.math.min

/**
 * openMode 1 lets the user choose camera or gallery, and any other value opens the camera
 * directly. maxCount is the cell limit, add cell included.
 */
class PhotosAdapter(private var openMode:Int, var maxCount:Int, var onFileChangeListener: OnFileChangeListener? = null) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Defaults to opening the camera directly, with at most five cells.
     */
    constructor() : this(0, 5)

    var datas = LinkedList<PicutureModel>()

    /**
     * Receives the raw picker results before they are remarked and added.
     */
    var onPhotoOriginalHook:OnPhotoOriginalHook?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val photoItemView = PhotoItemView(parent.context, openMode, maxCount, object :OnPhotoItemClickListener{
            override fun onClickAdd(currentData: PicutureModel?) {
               // A non-null model means a filled cell, which opens a preview. A null model is the
               // add cell, which starts the picking flow.
               if(currentData!=null){
                   PicPreviewDialog(parent.context,currentData).show()
               }else{
                   requestPermission(parent.context){
                       // The picking flow goes no further unless every requested permission was
                       // granted.
                       if(!it)return@requestPermission
                       if(openMode == 1){
                           val dialogView = LayoutInflater.from(parent.context).inflate(R.layout.dialog_select_galary_camera, null)
                           val tvCamera = dialogView.findViewById<View>(R.id.tv_camera)
                           val tvGallery = dialogView.findViewById<View>(R.id.tv_gallery)
                           val tvCancel = dialogView.findViewById<View>(R.id.tv_cancel)
                           val dialog = BottomUpDialog(parent.context,dialogView, Gravity.BOTTOM)
                           dialog.show()
                           tvCamera.setOnClickListener {
                               // The remaining slot count is worked out at click time. With
                               // maxCount 5 and 3 photos, up to 2 can be picked.
                               open(parent.context,0,maxCount - datas.size)
                               dialog.dismiss()
                           }
                           tvGallery.setOnClickListener {
                               open(parent.context,1,maxCount - datas.size)
                               dialog.dismiss()
                           }
                           tvCancel.setOnClickListener {
                               dialog.dismiss()
                           }
                       }else{
                           open(parent.context,0,maxCount - datas.size)
                       }
                   }
               }
            }

            override fun onClickDel(currentData: PicutureModel?) {
                // The removed model is passed along with a copy of the list, so the listener's
                // list does not change with later edits to datas.
                datas.remove(currentData)
                notifyDataSetChanged()
                onFileChangeListener?.onDel(LinkedList(datas),currentData)
            }

        })
        return ViewHolder(photoItemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions past the last photo bind null, which the item view treats as the add cell.
        if(position<datas.size){
            holder.setPicutureModel(datas[position])
        }else {
            holder.setPicutureModel(null)
        }
    }

    override fun getItemCount(): Int {
        // One extra cell is kept for "add" until the cap is reached. With maxCount 5, 2 photos
        // give 3 cells, and 5 photos give 5 cells with no add cell.
        return min(datas.size+1,maxCount)
    }

    /**
     * openStyle 1 opens the gallery without a camera entry, 2 opens the gallery with one, and any
     * other value opens the camera. The maxCount parameter hides the property and sets how many
     * images may be picked. The context must be an Activity.
     */
    fun open(context:Context, openStyle:Int, maxCount: Int){
        val pictureSelectionModel = if(openStyle == 1){
            PictureSelector.create(context as Activity)
                    .openGallery(PictureMimeType.ofImage())
                    .isCamera(false)
        }else if(openStyle == 2){
            PictureSelector.create(context as Activity)
                    .openGallery(PictureMimeType.ofImage())
                    .isCamera(true)
        }else{
            PictureSelector.create(context as Activity)
                    .openCamera(PictureMimeType.ofImage())
        };
        pictureSelectionModel.setButtonFeatures(CustomCameraType.BUTTON_STATE_ONLY_CAPTURE)
                .maxSelectNum(maxCount)
                .isCompress(true)
                .compressQuality(50)
                .minimumCompressSize(1024)
                .imageEngine(TImageloadEngine)
                .isPageStrategy(true)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        result?.let {
                            if(it.isNotEmpty()){
                                // Both the location and the user name fall back to empty strings
                                // when missing, so remarking still runs.
                                val location = TApplication.context.getLocation(true)
                                // The loading indicator is closed on both the success and the
                                // error path of the remark stream. An empty or null result never
                                // shows it.
                                loading(context,true)
                                onPhotoOriginalHook?.onHook(it)
                                CommonUtils.pictureListRemark(TApplication.context,
                                        it,
                                        TCacheRepository.user?.realName?:"",
                                        location?.address?:"",false)
                                        .subscribe(object:DefObserver<List<PicutureModel>>(){
                                            override fun onSuccess(t: List<PicutureModel>) {
                                                // Remarked models are appended after the existing
                                                // photos. A failure leaves datas unchanged.
                                                datas.addAll(t)
                                                notifyDataSetChanged()
                                                loading(context,false)
                                                onFileChangeListener?.onAdd(LinkedList(datas))
                                            }
                                            override fun onError(e: Throwable) {
                                                super.onError(e)
                                                loading(context,false)
                                            }
                                        })

                            }
                        }
                    }

                    // Cancelling the picker leaves the adapter untouched.
                    override fun onCancel() {

                    }

                });
    }

    /**
     * Showing the loading indicator casts the context to Activity. Hiding it does not use the
     * context.
     */
    fun loading(context:Context,show:Boolean){
        if(show)TApplication.context.loading(context as Activity)
        else TApplication.context.closeLoading()
    }

    /**
     * Requests are only made from a FragmentActivity. For any other context nothing is requested
     * and callback is never invoked, so the add cell does nothing.
     */
    fun requestPermission(context: Context, callback:((granted:Boolean)->Unit)?=null) {
        if(context is FragmentActivity)   TSDKPermission
                .init(context)
                .permissions( mutableListOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                    )
                )
                .explainReasonBeforeRequest().onExplainRequestReason(object : ExplainReasonCallback {
                    override fun onExplainReason(explainScope: ExplainScope, permissionsToRequest: List<String>) {
                        // The explanation dialog is attached to the current top activity, not to
                        // the context passed in.
                        explainScope.showRequestReasonDialog(
                                DefaultDialog(TSDKActivityUtils.getTopActivity(),permissionsToRequest)
                        )
                    }
                }).onForwardToSettings(object : ForwardToSettingsCallback {
                    override fun onForwardToSettings(scope: ForwardScope, deniedList: List<String?>) {
                        scope.showForwardToSettingsDialog(
                                deniedList
                                , "请授权使用相应权限，否则将无法使用功能", "去开启",
                                "取消"
                        )
                    }
                }).setNeedToForbidRequestIn48Hours(false)
                .request(object : RequestCallback {
                    override fun onResult(
                            allGranted: Boolean,
                            grantedList: List<String?>,
                            deniedList: List<String?>
                    ) {
                        Logs.e(this::class.java.simpleName,"${this::class.java.simpleName}权限请求，用户拒绝的权限有："+deniedList)
                        // Only allGranted reaches the caller. Partly granted sets count as denial.
                        callback?.invoke(allGranted)
                    }
                })

    }

}
