package kotlinx.coroutines.experimental.intrinsics

import kotlin.coroutines.experimental.Continuation
import kotlin.coroutines.experimental.intrinsics.COROUTINE_SUSPENDED

/**
 * Starts this suspending lambda with a receiver directly in the caller's thread,
 * resuming [completion] with its result or with the exception it throws.
 */
public fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>) {
    val result = try {
        (this as Function2<R, Continuation<T>, Any?>)(receiver, completion)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        return
    }
    if (result != COROUTINE_SUSPENDED)
       completion.resume(result as T)
}
