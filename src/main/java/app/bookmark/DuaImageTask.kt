/*
 * Renders a given view into a shareable JPEG and then opens a share chooser for it. In the
 * background step, the view is drawn onto a bitmap taller than itself and painted over the theme's
 * window background color. A strip below the view holds the launcher icon and two lines of link
 * text. The image is written under the public Pictures/Dua directory and exposed through a
 * FileProvider URI. The main-thread step receives that URI and either starts a send chooser or
 * shows a toast when no URI came back. The view and its context are held only through weak
 * references.
 */
package app.bookmark

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.os.SystemClock
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider

import com.veltenia.hisnulmuslimbn.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

@Suppress("DEPRECATION")
class DuaImageTask(view: View) : AsyncTask<String, Void, Uri?>() {

    /**
     * Weak references keep the task from holding the view or its context alive, but doInBackground
     * dereferences both with !!, so a view that has been collected throws there.
     */
    private val contextRef: WeakReference<Context?> = WeakReference(view.context)
    private val viewRef: WeakReference<View> = WeakReference(view)

    override fun doInBackground(vararg fileNames: String): Uri? {
        val content = viewRef.get()!!
        val context = contextRef.get()!!

        @Suppress("UNUSED_VARIABLE") val viewDescription = content.toString()
        @Suppress("UNUSED_VARIABLE") val t1 = SystemClock.uptimeMillis()

        // Create a logo bitmap.
        val icon = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        val imageWidth = icon.width
        val imageHeight = icon.height

        // Create a new bitmap to fit the icon and the content.
        val finalHeight = imageHeight + content.height + 5
        val finalWidth: Int = content.width

        // The final bitmap to be filled with the icon and content.
        val finalBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(finalBitmap)

        // Align the color of the final image to page.
        val backgroundAttrs = context.obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.windowBackground))
        val finalBitmapBackgroundColor = backgroundAttrs.getColor(0, 0)
        backgroundAttrs.recycle()

        // Filling first gives the view's transparent parts and the strip below a solid color,
        // which matters because JPEG has no alpha channel.
        canvas.drawColor(finalBitmapBackgroundColor)

        // Draw content.
        content.draw(canvas)

        // Write download link in the bitmap.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = 30f

        // Use the theme's text color for the link text.
        val textAttrs = context.obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.textColor))
        val textColor = textAttrs.getColor(0, 0)
        textAttrs.recycle()
        paint.color = textColor

        paint.textAlign = Paint.Align.LEFT
        // The baseline is the font ascent rounded to whole pixels, so the first line's top sits 5
        // pixels below the view and the second line lies one more ascent plus 10 pixels lower.
        val baseline = (-paint.ascent() + 0.5f).toInt().toFloat()
        val appUrl = context.getString(R.string.getApp)
        val playStoreShorten = context.getString(R.string.playstore_shorten)
        // Text starts 20 pixels past the icon's width; since the icon is drawn at x=10, this
        // leaves a 10-pixel gap.
        canvas.drawText(appUrl, (imageWidth + 20).toFloat(), content.height.toFloat() + baseline + 5, paint)
        canvas.drawText(playStoreShorten, (imageWidth + 20).toFloat(), content.height.toFloat() + baseline * 2 + 15, paint)

        // Draw the logo below the content, beside the text.
        canvas.drawBitmap(icon, 10f, content.height.toFloat(), null)
        @Suppress("UNUSED_VARIABLE") val timeToCreateImage = SystemClock.uptimeMillis()
        @Suppress("UNUSED_VARIABLE") val size = finalBitmap.byteCount

        // Save the bitmap in external storage.
        var imageUri: Uri? = null
        try {
            val directory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Dua")
            if (!directory.exists()) {
                directory.mkdirs()
            }
            // Only the first argument to execute is used, and a repeated name overwrites the
            // earlier image of that name.
            val fileName = fileNames[0] + ".jpg"
            val file = File(directory, fileName)
            val outputStream = FileOutputStream(file)
            // Convert to JPEG and compress to limit file size.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
            outputStream.flush()
            outputStream.close()
            // The authority must match a FileProvider configured for the app that covers this
            // directory.
            imageUri = FileProvider.getUriForFile(context, "com.veltenia.hisnulmuslimbn.provider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return imageUri
    }

    override fun onPostExecute(imageUri: Uri?) {
        if (imageUri != null) {
            // To set private data in intent, we can use FileProvider
            val share = Intent()
            try {
                share.action = Intent.ACTION_SEND
                share.putExtra(Intent.EXTRA_STREAM, imageUri)
                share.type = "image/jpg"
                // Give permission to read the uri
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val context = contextRef.get()
                if (context != null) {
                    context.startActivity(Intent.createChooser(share, contextRef.get()?.getString(R.string.stringshotshare)))
                }
            } catch (e: Exception) {
                share.setDataAndType(imageUri, "image/jpg")
                Toast.makeText(contextRef.get(), R.string.permission_save_in_sdcard_unable, Toast.LENGTH_SHORT).show()
            }

        } else {
            val toast = Toast.makeText(contextRef.get(), R.string.permission_save_in_sdcard_unable, Toast.LENGTH_SHORT)
            toast.show()
        }
    }
}
