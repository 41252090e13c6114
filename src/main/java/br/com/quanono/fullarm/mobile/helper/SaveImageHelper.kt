/*
 * Stores and reads dashboard background bitmaps in app-private storage, one file per id.
 * salvarImagemInternamente writes or removes the file for an id, and buscaImagemInternamente
 * decodes that same name back. Both must therefore build the file name the same way.
 */
package br.com.quanono.fullarm.mobile.helper

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class SaveImageHelper(context: Context) {
    /**
     * The directory is private to the app and is created if missing.
     */
    private val directory: File = ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE)

    fun salvarImagemInternamente(bitmap: Bitmap?, id: Int) {
        val myPath = File(directory, "fundo_dashboard_$id.jpg")
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(myPath)
            // The stream has already created or emptied the file by this point, so a null bitmap
            // leads to deleting it.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            } else {
                // Sem bitmap, remove a imagem salva para este id
                excluiImage(myPath)
            }
        } catch (e: Exception) {
            // Write failures are only logged, and the caller gets no signal.
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun excluiImage(myPath: File) {
        if (myPath.exists()) {
            myPath.delete()
        }
    }

    fun buscaImagemInternamente(id: Int): Bitmap? {
        try {
            val f = File(directory.absolutePath, "fundo_dashboard_$id.jpg")
            // use closes the stream. An absent file returns null after the catch.
            return FileInputStream(f).use { BitmapFactory.decodeStream(it) }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return null
    }
}
