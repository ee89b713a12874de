package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.f

/**
 * 완료 continuation에 예외를 실패 결과로 전달한 뒤 그 예외를 다시 던집니다.
 */
private fun Continuation<*>.resumeWithException(e: Throwable) {
    // The completion gets the failure before the throw, so it sees the error even though the
    // caller's stack unwinds.
    resumeWith(Result.failure(e))
    throw e
}

/**
 * 이미 만들어진 continuation을 가로채 Unit 결과로 취소 가능하게 재개합니다.
 * 실패하면 [fatalCompletion]에 예외를 전달합니다.
 */
fun startCoroutineCancellableUnit(receiver: Continuation<Unit>, fatalCompletion: Continuation<*>) = runSafely(fatalCompletion) {
    // Unit은 Result.success(Unit)의 값 표현입니다.
    f.c(receiver.intercepted(), Unit, null, 2, null)
}

/**
 * suspend 람다로 코루틴을 만들어 취소 가능한 방식으로 시작합니다.
 */
@InternalCoroutinesApi
fun <T> (suspend () -> T).startCoroutineCancellable(completion: Continuation<T>): Unit = runSafely(completion) {
    // The coroutine is created unintercepted and then intercepted, so its first step goes through
    // the context's interceptor.
    f.c(createCoroutineUnintercepted(completion).intercepted(), Unit, null, 2, null)
}

/**
 * 수신 객체를 가진 suspend 람다로 코루틴을 만들어 취소 가능한 방식으로 시작합니다.
 * 취소되면 [onCancellation]이 호출됩니다.
 */
fun <R, T> (suspend R.() -> T).startCoroutineCancellableWithReceiver(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
): Unit = runSafely(completion) {
    // Only this starter forwards onCancellation, using f.b instead of f.c.
    f.b(createCoroutineUnintercepted(receiver, completion).intercepted(), Unit, onCancellation)
}

/**
 * [block] 실행 중 예외가 나면 [fatalCompletion]에 전달하고 다시 던집니다.
 */
private inline fun runSafely(fatalCompletion: Continuation<*>, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        // Any Throwable from block, errors included, is delivered to fatalCompletion and then
        // rethrown to the caller.
        fatalCompletion.resumeWithException(e)
    }
}
