/*
 * Pairs a status with optional data and message. Each factory fills only the field that fits its
 * status and leaves the others null.
 */
package com.mivatra.main.network

data class CommonApiState<out T>(val status: Companion.Status, val data: T?, val message: String?) {

    companion object {

        /**
         * Data may still be null on success, because the parameter is nullable.
         */
        fun <T> success(data: T?): CommonApiState<T> {
            return CommonApiState(Status.SUCCESS, data, null)
        }

        fun <T> loading(): CommonApiState<T> {
            return CommonApiState(Status.LOADING, null, null)
        }

        fun <T> error(msg: String): CommonApiState<T> {
            return CommonApiState(Status.ERROR, null, msg)
        }

        enum class Status {
            SUCCESS, LOADING, ERROR
        }
    }
}
