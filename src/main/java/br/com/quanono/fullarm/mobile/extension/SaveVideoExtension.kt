/*
 * Saves a downloaded video body into the device's shared video storage and reports whether the
 * copy finished. On Android 10 (Q) and later it inserts a MediaStore row under a relative path and
 * writes to the stream that row gives back. On earlier versions it writes a file into a public
 * external directory, then registers that file with MediaStore, but only if the copy succeeded.
 * saveVideoOnGallery does the copying for both paths: it reads the body in 4096-byte chunks and
 * closes both streams when it is done. The result is true only when the whole body was read into a
 * non-null output stream.
 */
package br.com.quanono.fullarm.mobile.extension

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.RequiresApi
import br.com.quanono.fullarm.mobile.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import okhttp3.ResponseBody

fun Context.saveVideo(video: ResponseBody, fileName: String?): Boolean {
    // The path string resource is formatted with the app name. It is the RELATIVE_PATH on Q and
    // later, and a folder under external storage before Q.
    val path: String = getString(R.string.caminho_pasta_video, this.getString(R.string.app_name))
    var saved = false
    try {
        // Only IOException is caught here. Any other exception reaches the caller.
        saved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveVideoOnGallery(video, getOutputStreamForVideo(this, path, fileName))
        } else {
            // The directory is created if it does not exist yet.
            val pictures = Environment.getExternalStoragePublicDirectory(File.separator + path)
            if (!pictures.exists()) {
                pictures.mkdirs()
            }

            // Slashes are replaced so the name cannot create subfolders. Example: "cam/1" becomes
            // "cam_1 <millis>.mp4". A null fileName ends up as the text "null" in the name.
            val cleanName = fileName?.replace("/", "_")
            val file = File(pictures, "$cleanName ${System.currentTimeMillis()}.mp4")

            val out: OutputStream? = FileOutputStream(file)

            saveVideoOnGallery(video, out).also {
                if (it) {
                    val values = ContentValues()
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    // DATE_ADDED is stored in seconds, so the milliseconds are divided by 1000.
                    values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                    values.put(MediaStore.Video.Media.DATA, file.absolutePath)
                    contentResolver?.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                }
            }
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return saved
}

@RequiresApi(Build.VERSION_CODES.Q)
private fun getOutputStreamForVideo(context: Context, path: String, fileName: String?): OutputStream? {
    var fos: OutputStream?

    val values = ContentValues()
    values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "$fileName ${System.currentTimeMillis()}.mp4")
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, path)
    // IS_PENDING is set to 0, so the row is not marked pending while it is being written.
    values.put(MediaStore.MediaColumns.IS_PENDING, 0)

    val collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    val uri = context.contentResolver?.insert(collection, values)
    fos = uri?.let { context.contentResolver?.openOutputStream(uri) }

    return fos
}

/**
 * Takes ownership of both streams and closes them in the finally block. Callers must not reuse the
 * output stream afterwards.
 */
private fun saveVideoOnGallery(body: ResponseBody, outputStream: OutputStream?): Boolean {
    val inputStream = body.byteStream()
    try {
        val buffer = ByteArray(4096)
        // contentLength can be -1 when the size is unknown. It is only used in the log line.
        val fileSize = body.contentLength()
        var fileSizeDownloaded: Long = 0
        var read: Int
        // read returns -1 at the end of the body. Each chunk writes only the read bytes, not the
        // whole buffer.
        while (inputStream.read(buffer).also { read = it } != -1) {
            outputStream?.write(buffer, 0, read)
            fileSizeDownloaded += read.toLong()
            Log.d(ContentValues.TAG, "file download: $fileSizeDownloaded of $fileSize")
        }
        // Without an output stream nothing was written
        return outputStream != null
    } catch (e: IOException) {
        e.printStackTrace()
        return false
    } finally {
        inputStream.close()

        outputStream?.flush()
        outputStream?.close()
    }
}
