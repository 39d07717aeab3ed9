/*
 * Gets the app's link from ShareableV2.AppShareable and shows it as a 480-pixel QR code in a
 * dialog. The dialog's positive button shares the same link with the app's description through
 * NyShare. A null activity shows nothing.
 */
package com.torlanix.share

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.torlanix.R

/** Shows the app's link as a QR code for someone nearby to scan, with a button that shares the link instead. */
class ShareAppWithQRCode(private val activity: Activity?) {
    /**
     * The link is created once, so the QR code and the shared text carry the same address.
     */
    fun share() {
        val activity = activity ?: return
        val shareable = ShareableV2.AppShareable(activity)
        val link = shareable.createLink()
        AlertDialog.Builder(activity)
            .setTitle(R.string.share_with_qr_title)
            .setView(ImageView(activity).apply { id = R.id.share_qr_image; setImageBitmap(qrCode(link, QR_SIZE)) })
            .setPositiveButton(R.string.share_with_qr_share) { _, _ ->
                NyShare.Builder().setTitle(shareable.createDescription()).setLink(link).build().share(activity)
            }
            .show()
    }

    /**
     * QRCodeWriter fills a size-by-size BitMatrix. Each set cell is drawn as a black pixel and
     * every other cell as white; RGB_565 has no alpha, which two opaque colours do not need.
     */
    private fun qrCode(text: String, size: Int): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        return Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565).apply {
            for (x in 0 until size) for (y in 0 until size) setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        }
    }

    companion object {
        /**
         * Width and height of the square QR bitmap, in pixels.
         */
        private const val QR_SIZE = 480
    }
}
