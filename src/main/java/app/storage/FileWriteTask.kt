/*
 * Serializes one object into a file called name inside dir on the running thread, then reports the
 * outcome to the listener. FileOutputStream truncates any existing file at that path first.
 */
package app.storage

import app.analytics.FileWriteListener

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectOutputStream

class FileWriteTask(private val dir: File,
                    private val name: String,
                    private val data: Any,
                    private val listener: FileWriteListener) : Runnable {
    override fun run() {
        val file = File(dir, name)
        try {
            val outputStream = FileOutputStream(file)
            outputStream.use {
                val objectOutputStream = ObjectOutputStream(outputStream)

                objectOutputStream.writeObject(data)

                objectOutputStream.close()
            }

            listener.onSuccess("object of [${data.javaClass.name}] has been written into $name [${dir.path}].")
        } catch (e: IOException) {
            // The file, which may hold partial data, is removed before the error is reported. Any
            // earlier content at that path was already truncated when the stream opened.
            file.delete()
            val msg = if (e.message.isNullOrBlank()) "object of [${data.javaClass.name}] could not be written into $name [${dir.path}]." else e.message!!
            listener.onError(Throwable(msg, e))
        }
    }
}
