package app.analytics

import java.io.File

/**
 * Results of copy, existsAsync, write, deleteAsync and readObjectAsync come back through listeners rather than
 * return values.
 */
interface FileStore {
    fun exists(parentDirectory: File, fileName: String): Boolean
    /**
     * Returns the deserialized object untyped, so the caller must cast it.
     */
    fun read(parentDirectory: File, fileName: String): Any
    fun copy(srcFile: File, destFile: File, deleteSrc: Boolean, listener: FileCopyListener<Any>)
    fun existsAsync(parentDirectory: File, fileName: String, listener: FileCheckListener)
    fun write(dataObject: Any, parentDirectory: File, fileName: String, listener: FileWriteListener)
    fun deleteAsync(parentDirectory: File, fileName: String, listener: FileDeleteListener)
    fun readObjectAsync(parentDirectory: File, fileName: String, listener: ObjectReadListener)
}
