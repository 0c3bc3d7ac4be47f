/*
 * Renders content as a square QR bitmap and draws it onto a white canvas taller than the code. It
 * writes companyName centred below the code, saves the picture through CommonUtils and reports the
 * outcome in a toast.
 */
package com.lorvelia.market.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.Toast

/**
 * Saves a share link as a QR code picture, with the company name under it, to the photo album.
 */
object QrCodeUtils {
    private const val SIZE = 600
    private const val TEXT_SIZE = 32f

    fun saveQrCode(context: Context, content: String, companyName: String) {
        val qr = CommonUtils.createQRCodeBitmap(content, SIZE, SIZE, "UTF-8", "H", "2", Color.BLACK, Color.WHITE)
        if (qr == null) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show()
            return
        }
        // The height is 600 + 32·3 = 696 px. The text baseline drawn below is at 600 + 48 = 648,
        // centred at x = 300.
        val picture = Bitmap.createBitmap(SIZE, SIZE + TEXT_SIZE.toInt() * 3, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(qr, 0f, 0f, null)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = TEXT_SIZE
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText(companyName, SIZE / 2f, SIZE + TEXT_SIZE * 1.5f, paint)
        // The QR pixels are already copied into picture, so the source bitmap can be freed here.
        // picture itself is freed once the save call returns.
        qr.recycle()
        val uri = CommonUtils.saveImageToGallery(picture, context)
        picture.recycle()
        Toast.makeText(context, if (uri != null) "已保存到本地相册" else "保存失败", Toast.LENGTH_SHORT).show()
    }
}
