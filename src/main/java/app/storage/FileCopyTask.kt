/*
 * Copies one Java-serialized object from src to dest on whatever thread runs it. The object is
 * read whole from src, written to dest, and src is then deleted if deleteSrc is set. Success and
 * failure reach the caller only through the listener, and on success the object that was read is
 * passed along, so the caller has the value without reading dest again.
 */
package app.storage

import app.analytics.FileCopyListener

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class FileCopyTask(private val src: File,
                   private val dest: File,
                   private val deleteSrc: Boolean,
                   private val listener: FileCopyListener<Any>) : Runnable {
    override fun run() {
        try {
            val inputStream = FileInputStream(src)
            // Both streams close through use even when readObject throws. readObject raises
            // ClassNotFoundException when the stored class is not on the classpath.
            val dataObject = inputStream.use { ObjectInputStream(inputStream).use { objectStream -> objectStream.readObject() } }

            val outputStream = FileOutputStream(dest)
            outputStream.use { ObjectOutputStream(outputStream).use { objectOutputStream -> objectOutputStream.writeObject(dataObject) } }

            val msg = buildString {
                append("${src.name} [${src.path}] has been copied to ${dest.name} [${dest.path}]. ")
                if (deleteSrc) {
                    append(buildString {
                        // A failed delete does not turn the copy into an error. It only changes
                        // the success message.
                        if (src.delete()) {
                            append("${src.name} has been deleted.")
                        } else {
                            append("${src.name} could not be deleted.")
                        }
                    })
                }
            }

            listener.onSuccess(msg, dataObject)
        } catch (e: IOException) {
            // The exception's own message is preferred, and the generic one is used only when that
            // message is null or blank.
            val msg = if (e.message.isNullOrBlank()) "${src.name} [${src.path}] could not be copied to ${dest.name} [${dest.path}]." else e.message!!
            listener.onError(Throwable(msg, e))
        } catch (e: ClassNotFoundException) {
            listener.onError(Throwable("${src.name} [${src.path}] could not be copied to ${dest.name} [${dest.path}].", e))
        }
    }
}
