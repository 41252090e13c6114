/*
 * Shares a bitmap, or an image read from a content Uri, through the system share chooser. Both
 * public entry points run the same chain. The bitmap is written as a PNG into an images folder
 * under the app's private files directory. That file is turned into a content Uri through a
 * FileProvider, and the Uri is sent in an ACTION_SEND intent with read permission granted. Any
 * exception along the chain is caught and only printed, so callers get no signal of failure.
 */
package br.com.quanono.fullarm.mobile.ui.imagem

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/**
 * The bitmap is written to disk first because the share intent carries a Uri, not the bitmap
 * itself.
 */
fun compartilharImagem(context: Context, imagem: Bitmap) {
    try {
        val novoArquivo = criarArquivoDeImagem(context, imagem)
        val contentUri = tornarArquivoAcessivel(context, novoArquivo)
        compartilhaImagem(contentUri, context)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun compartilharImagem(context: Context, caminhoDaImagem: Uri) {
    try {
        // The source is decoded and re-encoded so the shared file is a PNG that matches the type
        // declared in the intent.
        val imagem = uriToBitmap(context, caminhoDaImagem)
        val novoArquivo = criarArquivoDeImagem(context, imagem)
        val contentUri = tornarArquivoAcessivel(context, novoArquivo)
        compartilhaImagem(contentUri, context)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

private fun compartilhaImagem(contentUri: Uri?, context: Context) {
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.data = contentUri
    shareIntent.type = "image/png"
    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
    // Lets the app picked in the chooser read the content Uri, which is private to this app
    // otherwise.
    shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    context.startActivity(Intent.createChooser(shareIntent, null))
}

private fun tornarArquivoAcessivel(context: Context, novoArquivo: File): Uri? {
    // getUriForFile throws IllegalArgumentException if the file lies outside the provider's
    // configured paths; the callers' catch absorbs it.
    val contentUri =
        FileProvider.getUriForFile(context, "br.com.iglatelevigilancia.locky.mobile.fileprovider", novoArquivo)
    context.grantUriPermission(
        "br.com.iglatelevigilancia.locky.mobile.fileprovider", contentUri,
        Intent.FLAG_GRANT_READ_URI_PERMISSION
    )
    return contentUri
}

private fun criarArquivoDeImagem(context: Context, bitmap: Bitmap): File {
    val imagesFilesFolder = File(context.filesDir, "images")
    if (!imagesFilesFolder.exists()) {
        imagesFilesFolder.mkdirs()
    }
    val novoArquivoDeImagem = File(imagesFilesFolder, System.currentTimeMillis().toString() + ".png")
    val novoArquivoDeImagemStream = FileOutputStream(novoArquivoDeImagem)
    // PNG is lossless, so the quality value of 100 has no effect.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, novoArquivoDeImagemStream)
    novoArquivoDeImagemStream.close()
    return novoArquivoDeImagem
}

private fun uriToBitmap(context: Context, uriDaImagemRecebida: Uri): Bitmap {
    // use closes the input stream once decodeStream has read it, including when decoding throws.
    return context.contentResolver.openInputStream(uriDaImagemRecebida).use { BitmapFactory.decodeStream(it) }
}
