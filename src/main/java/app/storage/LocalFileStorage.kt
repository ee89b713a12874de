/*
 * Stores and loads Java-serialized objects in files addressed by a parent directory and a file
 * name. exists and read run on the caller's thread and return directly. copy, write, existsAsync,
 * deleteAsync and readObjectAsync each start a new thread and report through a listener, so their
 * callbacks arrive off the calling thread. copy and write hand the work to FileCopyTask and
 * FileWriteTask, readObjectAsync reuses read, and no state is shared between calls except the
 * files themselves.
 */
package app.storage

import app.analytics.FileCheckListener
import app.analytics.FileDeleteListener
import app.analytics.FileStore
import app.analytics.FileWriteListener
import app.analytics.ObjectReadListener
import app.analytics.FileCopyListener

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.ObjectInputStream

/**
 * Class that contains write/read methods to store and load any serializable data to
 * any file.
 */
class LocalFileStorage : FileStore {
    private val tag = LocalFileStorage::class.java.name

    override fun exists(parentDirectory: File, fileName: String): Boolean {
        return File(parentDirectory, fileName).exists()
    }

    /**
     * Opening a missing file throws FileNotFoundException, and an unknown stored class throws
     * ClassNotFoundException. Callers of this synchronous form must handle both.
     */
    override fun read(parentDirectory: File, fileName: String): Any {
        val inputStream = FileInputStream(File(parentDirectory, fileName))
        try {
            val objectStream = ObjectInputStream(inputStream)
            val dataObject = objectStream.readObject()

            objectStream.close()

            return dataObject
        } finally {
            // The file stream is closed even when ObjectInputStream construction or readObject
            // throws.
            inputStream.close()
        }
    }

    override fun copy(srcFile: File, destFile: File, deleteSrc: Boolean, listener: FileCopyListener<Any>) {
        // Returns at once. The copy runs on a fresh thread, and the listener is called from that
        // thread.
        Thread(FileCopyTask(srcFile, destFile, deleteSrc, listener)).start()
    }

    override fun existsAsync(parentDirectory: File, fileName: String, listener: FileCheckListener) {
        Thread(object : Runnable {
            override fun run() {
                try {
                    val file = File(parentDirectory, fileName)
                    if (file.exists()) {
                        listener.onResult(true, null)
                    } else {
                        listener.onResult(false, "$fileName does not exists in ${parentDirectory.path}.")
                    }
                } catch (e: IOException) {
                    val message = e.cause?.message ?: "$fileName [${parentDirectory.path}] could not be located."
                    listener.onResult(false, message)
                }
            }
        }).start()
    }

    override fun write(dataObject: Any, parentDirectory: File, fileName: String, listener: FileWriteListener) {
        Thread(FileWriteTask(parentDirectory, fileName, dataObject, listener)).start()
    }

    override fun deleteAsync(parentDirectory: File, fileName: String, listener: FileDeleteListener) {
        Thread(object : Runnable {
            override fun run() {
                try {
                    val file = File(parentDirectory, fileName)

                    // A missing file counts as success: the listener gets onSuccess with a "does
                    // not exist" message rather than an error.
                    val message = if (file.exists()) {
                        if (!file.delete()) {
                            listener.onError(Throwable("$fileName [${file.path}] couldn't be deleted."))
                            // Returning here skips onSuccess, so a failed delete reports only
                            // onError.
                            return
                        }

                        "$fileName (${file.path}) has been deleted."
                    } else {
                        "$fileName [${file.path}] does not exists to delete."
                    }

                    listener.onSuccess(message)
                } catch (e: IOException) {
                    val msg = if (e.message.isNullOrBlank()) "$fileName [${parentDirectory.path}] couldn't be located to delete." else e.message!!
                    listener.onError(Throwable(msg, e))
                }
            }
        }).start()
    }

    override fun readObjectAsync(parentDirectory: File, fileName: String, listener: ObjectReadListener) {
        Thread(object : Runnable {
            override fun run() {
                try {
                    // This synchronous read runs on the worker thread. FileNotFoundException is an
                    // IOException, so a missing file ends up in the first catch.
                    val dataObject = read(parentDirectory, fileName)

                    listener.onSuccess("object has been read from $fileName [${parentDirectory.path}] file.", dataObject)
                } catch (e: IOException) {
                    val msg = if (e.message.isNullOrBlank()) "$fileName [${parentDirectory.path}] could not be read." else e.message!!
                    listener.onError(Throwable(msg, e))
                } catch (e: ClassNotFoundException) {
                    // Unlike an IOException, a ClassNotFoundException is passed to the listener as
                    // it is, without being wrapped.
                    listener.onError(e)
                }
            }
        }).start()
    }

    companion object LocalFileStorageCompanion
}
