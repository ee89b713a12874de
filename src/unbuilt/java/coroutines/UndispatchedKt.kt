package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.ThreadContextKt
import kotlinx.coroutines.internal.w
import kotlinx.coroutines.k1_2
import kotlinx.coroutines.v_2

/**
 * 이 suspend 람다를 dispatch 없이 호출한 스레드에서 바로 시작합니다.
 * 실행하는 동안에는 [completion]의 컨텍스트로 스레드 컨텍스트를 바꿔 둡니다.
 * 일시 중단되지 않고 끝나면 결과로 [completion]을 재개합니다.
 */
@Suppress("UNCHECKED_CAST")
fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    // The probed continuation is what the lambda and every resume below use, so debug probes see
    // this coroutine.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = ThreadContextKt.c(context, null)
        try {
            (this as (Continuation<T>) -> Any?).invoke(actualCompletion)
        } finally {
            // Restored in finally, so the thread context is reset even when the lambda throws.
            ThreadContextKt.a(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw becomes a failure result for the completion instead of reaching the
        // caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the lambda resumes the completion itself later, so resuming here
    // too would resume it twice.
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * 수신 객체를 가진 suspend 람다를 dispatch 없이 호출한 스레드에서 바로 시작합니다.
 * 실행하는 동안에는 [completion]의 컨텍스트로 스레드 컨텍스트를 바꿔 둡니다.
 * 일시 중단되지 않고 끝나면 결과로 [completion]을 재개합니다.
 */
@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend R.() -> T).startCoroutineUndispatchedWithReceiver(receiver: R, completion: Continuation<T>) {
    // Same steps as startCoroutineUndispatched, with receiver passed as the lambda's first
    // argument.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = ThreadContextKt.c(context, null)
        try {
            (this as (R, Continuation<T>) -> Any?).invoke(receiver, actualCompletion)
        } finally {
            ThreadContextKt.a(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * 주어진 [block]을 이 코루틴에서 dispatch 없이 실행하고 결과를 반환합니다.
 *
 * 일시 중단되었거나 자식 코루틴의 완료를 기다려야 하면 [COROUTINE_SUSPENDED]를 반환하고,
 * 예외로 끝났으면 그 예외를 던집니다.
 */
@Suppress("UNCHECKED_CAST")
fun <T, R> w<in T>.undispatchedCoroutineResult(receiver: R, block: suspend R.() -> T): Any? {
    // A synchronous throw is wrapped in v_2 rather than rethrown, so it goes through the same
    // state check as a normal result.
    val result: Any? = try {
        (block as (R, w<in T>) -> Any?).invoke(receiver, this)
    } catch (e: Throwable) {
        v_2(e)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = f0(result)
    // This state also yields COROUTINE_SUSPENDED, matching the waiting-for-children case in the
    // contract above.
    if (state === k1_2.b) {
        return COROUTINE_SUSPENDED
    }
    // A v_2 state is thrown rather than returned.
    if (state is v_2) {
        throw state.a
    }
    return k1_2.h(state)
}
