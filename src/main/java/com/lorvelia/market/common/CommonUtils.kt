/*
 * Draws a footer watermark onto photos and saves the result to the shared image collection,
 * returning its local path and, if asked, a Base64 copy. It also holds standalone helpers for MD5
 * hex, HMAC-SHA1 signing, QR bitmaps, dp conversion and view snapshots. pictureRemark and
 * pictureListRemark run pictureRemarkExc on the io scheduler and deliver on the main thread.
 * pictureRemarkExc renders the footer and passes the bitmap to saveImageToGallery. From Android Q
 * on, saving goes insertBitmap, insertImage, writeFile, then realWriteContentResolver; older
 * versions use MediaStore.Images.Media.insertImage and getUriFromPath. The object holds no state
 * between calls.
 */
package com.lorvelia.market.common

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Base64
import android.view.View

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils
import com.lorvelia.market.model.PicutureModel
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils
import com.lorvelia.supreme.sdk.utils.TSDKImageUtils
import com.lorvelia.supreme.sdk.utils.TSDKScreenUtils
import com.lorvelia.supreme.sdk.utils.TSDKTimeUtils

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Hashtable

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object CommonUtils {

    /**
     * 删除相册里面的图片
     */
    fun deleteGallery(context: Context, originPath: String) {
        // An empty path does nothing; otherwise the string is parsed as a URI and deleted through
        // the content resolver, so it is meant to hold a content URI.
        if (!TextUtils.isEmpty(originPath)) {
            val resolver = context.contentResolver
            val uri = Uri.parse(originPath)
            resolver.delete(uri, null, null)
        }
    }

    /**
     * 1相机2相册  使用base64编码
     */
    fun pictureRemarkExc(
        type: Int,
        originPath: String,
        context: Context,
        path: String,
        title: String,
        desc: String,
        isBase64: Boolean
    ): PicutureModel {
        val resultModel = PicutureModel()
        // One timestamp is read up front so the printed date and time of day come from the same
        // instant.
        val currentTimeMillis = System.currentTimeMillis()


        // Sizes are converted from dp once; they set the text sizes and the fixed footer height
        // computed below.
        val mPadding = TSDKDensityUtils.dip2px(15)
        val mSizeTitle = TSDKDensityUtils.dip2px(18).toFloat()
        val mSizeSub = TSDKDensityUtils.dip2px(13).toFloat()
        val mPaddingTitle = TSDKDensityUtils.dip2px(7).toFloat()
        val mPaddingSub = TSDKDensityUtils.dip2px(5).toFloat()
        val displayMetrics = context.resources.displayMetrics

        // The path must name a decodable image; its pixel size becomes the output size, so the
        // watermarked copy matches the source dimensions.
        val sourceMark = BitmapFactory.decodeFile(path)

        val imgHeight = sourceMark.height
        val imgWidth = sourceMark.width

        // RGB_565 has no alpha channel, so transparent source pixels come out black, and the
        // bitmap takes half the memory of ARGB_8888.
        val mDstBitmap: Bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.RGB_565);
        val canvas = Canvas(mDstBitmap)

        //水印高度是固定长度的    分别对应 水印底部背景样式  顶部文字  底部文字  底部的间隔
        val markBottom = RectF(
            0f, imgHeight.toFloat() - mSizeTitle - mSizeSub * 2 - mPaddingTitle - mPaddingSub - mPadding * 3,
            imgWidth.toFloat(), imgHeight.toFloat()
        )

        // The gradient runs from transparent at the band top to black at the image bottom, so
        // white text stays readable without a hard edge. At density 3 the band is 54 + 78 + 21 +
        // 15 + 135 = 303 px tall.
        val mBackGroundPaint = Paint()
        mBackGroundPaint.shader = LinearGradient(
            0f,
            markBottom.top,
            0f,
            markBottom.bottom,
            Color.TRANSPARENT,
            Color.BLACK,
            Shader.TileMode.CLAMP
        )

        val mTitlePaint = Paint()
        mTitlePaint.color = Color.WHITE
        mTitlePaint.textSize = mSizeTitle
        val mSubPaint = Paint()
        mSubPaint.color = Color.WHITE
        mSubPaint.textSize = mSizeSub
        //这里是左下角的文字样式区别


        val mSrcRect = Rect(0, 0, imgWidth, imgHeight)



        // The source is drawn into a rect of its own size, so this is a plain copy. Any type other
        // than 1 stops here and gets the copy without a footer.
        canvas.drawBitmap(sourceMark, null, mSrcRect, null)
        when (type) {
            1 -> {
                canvas.drawRect(markBottom, mBackGroundPaint)

                // This is a mutable copy of desc. Lines are drawn from the band bottom upward, and
                // each drawn chunk is cut off the end. An empty desc still runs the loop once,
                // drawing an empty line and taking one line of space.
                val stringBuilder = StringBuffer(desc)

                // startY is a text baseline. It starts at the band bottom and moves up one
                // sub-text height per pass, so the first drawn chunk sits lowest.
                var startY: Float = markBottom.bottom
                val startX = markBottom.left + mPadding

                do {
                    startY -= mSizeSub

                    // Counts how many leading characters fit in the band width minus three
                    // paddings; if all of them fit, the remaining text goes on one line.
                    val level =
                        mSubPaint.breakText(
                            stringBuilder,
                            0,
                            stringBuilder.length,
                            true,
                            markBottom.width() - mPadding * 3,
                            null
                        )

                    if (level < stringBuilder.length) { // 换行
                        // The shortest chunk is the remainder, so it goes on the bottom line and
                        // the upper lines stay full. For 25 chars at 10 per line, the lines hold
                        // 10, 10 and 5 chars, with the 5 at the bottom. The chunk is cut to what
                        // fits measured from the tail, since wide characters there take more room.
                        var endIndex = stringBuilder.length % level
                        // A length that divides evenly gives a full bottom line; for example, 20
                        // characters at 10 per line gives 10.
                        if (endIndex == 0) {
                            endIndex = level
                        }
                        endIndex = minOf(endIndex, mSubPaint.breakText(stringBuilder, 0, stringBuilder.length, false, markBottom.width() - mPadding * 3, null))
                        val content = stringBuilder.substring(
                            stringBuilder.length - endIndex,
                            stringBuilder.length
                        )
                        canvas.drawText(content, startX, startY, mSubPaint)
                        // Removing the drawn tail shortens the buffer, so the next pass measures
                        // and draws the line above it.
                        stringBuilder.delete(stringBuilder.length - endIndex, stringBuilder.length)
                    } else { // 不需要换行
                        canvas.drawText(stringBuilder.toString(), startX, startY, mSubPaint)
                        stringBuilder.delete(
                            0,
                            stringBuilder.length
                        ) // 因为文本已经绘制完了 所以要清空
                    }
                } while (stringBuilder.isNotEmpty())

                // The date baseline sits one sub-text height plus the small gap above the topmost
                // description line.
                startY -= mPaddingSub + mSizeSub
                // The date line holds year, month and day with their unit characters, the weekday
                // from TSDKTimeUtils, and HH:mm, all taken from the same timestamp.
                canvas.drawText(
                    "${
                        DateFormat.format(
                            "yyyy年MM月dd日",
                            currentTimeMillis
                        )
                    }   ${TSDKTimeUtils.getChineseWeek(currentTimeMillis)}   ${
                        DateFormat.format(
                            "HH:mm",
                            currentTimeMillis
                        )
                    }", startX, startY, mSubPaint
                )

                // The title baseline goes one title height plus its gap above the date line, so
                // the title becomes the top row in the larger paint.
                startY -= mPaddingTitle + mSizeTitle
                canvas.drawText(title, startX, startY, mTitlePaint)
            }
        }
        canvas.save();
        // The Base64 text comes from a separate WEBP encoding of the bitmap, not from the file
        // saved below; Base64.DEFAULT inserts a line break every 76 characters.
        if (isBase64) {
            val byte = TSDKImageUtils.bitmap2Bytes(mDstBitmap, Bitmap.CompressFormat.WEBP)
            resultModel.base64 = Base64.encodeToString(byte, Base64.DEFAULT)

        }
        // Saving has to come before recycle, because the gallery write reads the pixels.
        // PictureFileUtils turns the returned URI into a path string.
        resultModel.localPath = PictureFileUtils.getPath(context, saveImageToGallery(mDstBitmap, context))
        mDstBitmap.recycle()
        sourceMark.recycle()
        return resultModel
    }

    /**
     * 1相机2相册  使用base64编码
     */
    fun pictureRemark(
        type: Int,
        originPath: String,
        context: Context,
        path: String,
        title: String,
        desc: String,
        isBase64: Boolean
    ): Single<PicutureModel> {
        // Nothing runs until the Single is subscribed, and each subscription renders and saves
        // again; the work runs on io and the result arrives on the main thread.
        return Single.create<PicutureModel> { emitter ->
            emitter.onSuccess(pictureRemarkExc(type, originPath, context, path, title, desc, isBase64))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun pictureListRemark(context: Context, mediaList: List<LocalMedia>, title: String, desc: String, isBase64: Boolean): Single<List<PicutureModel>> {
        // Items are processed one after another in list order, and a single list is emitted in the
        // same order. An exception from any item ends the Single with an error, and items saved
        // before it stay in the gallery.
        return Single.create<List<PicutureModel>> { emitter ->
            val all = mutableListOf<PicutureModel>()
            mediaList.forEach {
                // An empty fileName counts as a camera capture and gets type 1 with the footer; a
                // non-empty one gets type 2, a plain copy. The compressed file is used as the
                // source when it exists, otherwise realPath.
                val type = if (TextUtils.isEmpty(it.fileName)) 1 else 2
                val picture = pictureRemarkExc(type, it.path, context, if (TextUtils.isEmpty(it.compressPath)) it.realPath else it.compressPath, title, desc, isBase64)
                all.add(picture)
                // Only camera captures have their original gallery entry deleted after the
                // watermarked copy is saved, so the album keeps just the new image.
                if (TextUtils.isEmpty(it.fileName)) {
                    deleteGallery(context, it.path)
                }
            }
            emitter.onSuccess(all)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }




    /**
     * Q is API level 29, the first version with RELATIVE_PATH and FileUtils.copy used below.
     */
    private fun isAtLeastQ(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    /**
     * From Q on, the bitmap goes through a temporary file into a new MediaStore row. Before Q, the
     * platform insertImage stores it and returns a URI string that getUriFromPath parses.
     */
    fun saveImageToGallery(bitmap: Bitmap, context: Context): Uri? {
        val contentUri = if (isAtLeastQ()) {
            insertBitmap(context, bitmap)
        } else {
            val path = MediaStore.Images.Media.insertImage(
                context.contentResolver,
                bitmap,
                "IMG_${System.currentTimeMillis()}",
                ""
            )
            getUriFromPath(path, context)
        }
        return contentUri
    }

    /**
     * Compresses to WEBP at quality 70 into the app's own Pictures directory under a
     * millisecond-stamped name, then copies that file into the shared collection.
     */
    private fun insertBitmap(context: Context, bitmap: Bitmap): Uri? {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val file = File(dir?.absolutePath + File.separator + fileName)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.WEBP, 70, fos)
            fos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fos?.close()
        }
        val insertUri = insertImage(context, file)
        // The MediaStore entry keeps its own copy, so the temporary file is removed at once.
        file.delete()
        return insertUri
    }

    private fun insertImage(context: Context, inputFile: File): Uri? {
        // Targets DCIM/Camera in the external images collection, so the saved image lands in the
        // camera folder.
        val relativePath = Environment.DIRECTORY_DCIM + "/Camera"
        val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return writeFile(context, relativePath, inputFile, contentUri)
    }

    private fun writeFile(
        context: Context,
        relativePath: String,
        inputFile: File,
        mediaTypeUri: Uri
    ): Uri? {
        // The display name and the title both take the temporary file's name, such as
        // IMG_<millis>.jpg.
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, inputFile.name)
        contentValues.put(MediaStore.Images.Media.TITLE, inputFile.name)

        // RELATIVE_PATH exists only from Q on; earlier versions get the same relative folder in
        // DATA.
        if (isAtLeastQ()) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
        } else {
            contentValues.put(MediaStore.Images.Media.DATA, relativePath)
        }
        return realWriteContentResolver(context, contentValues, inputFile, mediaTypeUri)
    }

    private fun realWriteContentResolver(
        context: Context,
        contentValues: ContentValues,
        inputFile: File,
        mediaTypeUri: Uri
    ): Uri? {
        val contentResolver = context.contentResolver
        // The row is created first and its URI then opened for writing. If insert gives null, no
        // stream opens, nothing is copied and null is returned.
        val uri = contentResolver.insert(mediaTypeUri, contentValues)

        var buffOutStream: OutputStream? = null
        var buffInputStream: BufferedInputStream? = null
        try {
            var isFailed = false
            try {
                buffInputStream = BufferedInputStream(FileInputStream(inputFile))
                buffOutStream = uri?.let { contentResolver.openOutputStream(it) }
                // On Q the platform FileUtils.copy does the transfer; earlier versions copy with a
                // 4 KB read and write loop until read returns -1.
                if (buffOutStream != null) {
                    if (isAtLeastQ()) {
                        FileUtils.copy(buffInputStream, buffOutStream)
                    } else {
                        val buffer = ByteArray(4096)
                        var read: Int
                        while (true) {
                            read = buffInputStream.read(buffer)
                            if (read == -1) break
                            buffOutStream.write(buffer, 0, read)
                        }
                        buffOutStream.flush()
                    }
                }
            } catch (e: IOException) {
                // An IOException while opening or copying marks the attempt as failed, and the new
                // row is then deleted from the collection.
                isFailed = true
            }
            if (isFailed) {
                context.contentResolver.delete(uri!!, null, null)
            }
        } finally {
            // Both streams are closed here whether or not the copy worked; a close error is
            // printed rather than thrown.
            try {
                buffOutStream?.close()
                buffInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return uri
    }

    private fun getUriFromPath(path: String, context: Context): Uri {
        var result: Uri? = null
        // On Q the name after the last slash is looked up by DISPLAY_NAME, so /a/b/IMG_1.jpg
        // matches a row named IMG_1.jpg, and the first match's _ID builds a content URI.
        if (isAtLeastQ()) {
            val query = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Images.Media.DISPLAY_NAME + "= ?",
                arrayOf(path.substring(path.lastIndexOf("/") + 1)),
                null
            )
            query?.let {
                result = if (it.moveToFirst()) {
                    ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        it.getLong(it.getColumnIndex(MediaStore.MediaColumns._ID))
                    )
                } else {
                    null
                }
            }
            query?.close()
            // With no matching row, the path is wrapped as a file URI instead.
            if (result == null) {
                val photoFile = File(path)
                result = Uri.fromFile(photoFile)
            }
            if (result == null) {
                result = Uri.parse(path)
            }
        } else {
            // Before Q the string is parsed as is, which suits the content URI string that
            // insertImage returns.
            result = Uri.parse(path)
        }
        return result!!
    }


    /**
     * Hashes the UTF-8 bytes of the input with MD5 and returns 32 lowercase hex characters, or
     * null if hashing throws.
     */
    fun md5(password: String): String? {
        val hexArray = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
        )
        try {
            val input = password.toByteArray()
            val messageDigest = MessageDigest.getInstance("MD5")
            messageDigest.update(input)
            val bytes = messageDigest.digest()
            val hexChars = CharArray(bytes.size * 2)
            var index = 0
            for (b in bytes) {
                // Each byte gives two hex digits, high nibble first, and the mask drops
                // sign-extension bits. For example, byte -85 becomes 0xFFFFFFAB, shifts to
                // 0x0FFFFFFA and masks to 10, which gives 'a', then 'b'.
                hexChars[index++] = hexArray[b.toInt() ushr 4 and 0x0F]
                hexChars[index++] = hexArray[b.toInt() and 0x0F]
            }
            return String(hexChars)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun secondToHHmm(time: Long?): String {
        // The input is seconds since the epoch, and null counts as 0. The time is shown in the
        // device's default zone, so 3600 gives 09:00 in a UTC+8 zone.
        return DateFormat.format("HH:mm", (time ?: 0L) * 1000).toString()
    }

    /**
     * Signs encodePolicy with HMAC-SHA1, keyed by the UTF-8 bytes of accessKeySecret. The 20-byte
     * digest becomes 28 Base64 characters, which are then URL-encoded.
     */
    @Throws(UnsupportedEncodingException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun generateHash(accessKeySecret: String, encodePolicy: String): String {
        val sha1_HMAC = "HmacSHA1"
        val keyBytes = accessKeySecret.toByteArray()
        val stringBytes = encodePolicy.toByteArray()

        val signingKey = SecretKeySpec(keyBytes, sha1_HMAC)
        val mac = Mac.getInstance(sha1_HMAC)
        mac.init(signingKey)

        val rawHmac = mac.doFinal(stringBytes)
        // Base64.DEFAULT ends its output with a newline, and trim removes it before URL encoding.
        val result = Base64.encodeToString(rawHmac, Base64.DEFAULT).trim()
        // URL encoding turns '+', '/' and '=' into %2B, %2F and %3D; the single '=' pad of a
        // 20-byte digest always becomes %3D.
        return URLEncoder.encode(result, "UTF-8")
    }

    fun createQRCodeBitmap(
        content: String?, width: Int, height: Int, characterSet: String?,
        errorCorrectionLevel: String?, margin: String?,
        colorBlack: Int, colorWhite: Int
    ): Bitmap? {
        /** 1.校验参数  */
        if (TextUtils.isEmpty(content)) return null
        // Negative sizes return null here. A size of zero passes this check, fails later with an
        // exception, and the catch below then returns null.
        if (width < 0 || height < 0) return null
        var bitmap: Bitmap? = null
        try { /* 2.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            val hints: Hashtable<EncodeHintType, String?> = Hashtable<EncodeHintType, String?>()
            // Only non-empty hints are set, so ZXing defaults apply to the rest. Values are passed
            // as strings, such as "H" for error correction or "1" for the margin.
            if (!TextUtils.isEmpty(characterSet)) hints[EncodeHintType.CHARACTER_SET] = characterSet
            if (!TextUtils.isEmpty(errorCorrectionLevel)) hints[EncodeHintType.ERROR_CORRECTION] = errorCorrectionLevel
            if (!TextUtils.isEmpty(margin)) hints[EncodeHintType.MARGIN] = margin
            val qrCodeWriter = QRCodeWriter()
            val bitMatrix: BitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            /* 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            val pixels = IntArray(width * height)
            // Pixels are filled row by row at index y * width + x; for example, x 5 and y 2 at
            // width 300 go to index 605. Only the requested width by height area of the matrix is
            // read.
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (bitMatrix.get(x, y)) pixels[y * width + x] = colorBlack // 黑色色块像素设置
                    else pixels[y * width + x] = colorWhite // 白色色块像素设置
                }
            }

            /* 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,之后返回Bitmap对象 */
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, width, 0, 0, width, height)
            }
        } catch (e: Exception) {
            // Any encoding or bitmap error is printed, and bitmap stays null.
            e.printStackTrace()
        }
        return bitmap
    }

    fun dp2px(
        context: Context,
        dp: Int
    ): Int? {
        // Returns null when resources or display metrics are unavailable.
        val scale: Float = context.resources?.displayMetrics?.density ?: return null
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (dp * scale + 0.5).toInt() //四舍五入取整
    }


    /**
     * 获取未经过测量的view的 bitmap
     * @param view
     * @return
     */
    fun getUnMeasureBitmap(view: View?): Bitmap? {
        if (null == view) {
            return null
        }
        // Both dimensions are capped at the screen width with AT_MOST, so the view takes its wrap
        // size up to that bound. It has to measure to a non-zero size for bitmap creation to
        // succeed.
        view.measure(View.MeasureSpec.makeMeasureSpec(TSDKScreenUtils.getScreenWidth(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(TSDKScreenUtils.getScreenWidth(), View.MeasureSpec.AT_MOST))
        // After this layout, the view's width and height equal its measured size, which the bitmap
        // below uses.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * 获取未经过测量的view的 bitmap
     * @param view
     * @return
     */
    fun getUnMeasureBitmap(view: View?, width: Int, height: Int): Bitmap? {
        if (null == view) {
            return null
        }
        layoutView(view, width, height)
        // The bitmap uses the requested size, not the measured one. Where the view is smaller, the
        // rest stays black, because new RGB_565 pixels are zero and have no alpha.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    private fun layoutView(v: View, width: Int, height: Int) {
        // The first layout gives the view the full size before measuring; the second resizes it to
        // what measure chose within the AT_MOST bounds.
        v.layout(0, 0, width, height)
        v.measure(View.MeasureSpec.makeMeasureSpec(
            width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
            height, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
    }

    /**
     * 获取经过测量的view的 bitmap
     * @param view
     * @return
     */
    fun getMeasureView(view: View?): Bitmap? {
        if (null == view) {
            return null
        }
        // Uses the view's current size, so the view must already be laid out with non-zero width
        // and height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }



}
