/*
 * Models a call outcome as either a typed response or an integer error code.
 */
package com.mivatra.main.network

sealed class ApiResult<out T> {
  data class OnSuccess<out T>(val response: T) : ApiResult<T>()
  data class OnError(val errorCode: Int) : ApiResult<Nothing>()
}
