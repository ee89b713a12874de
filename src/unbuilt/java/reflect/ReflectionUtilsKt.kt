/*
 * Both helpers cast the KClass to KClassImpl, so any other KClass implementation fails with
 * ClassCastException.
 */
package reflect

import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.internal.KCallableImpl
import kotlin.reflect.jvm.internal.KClassImpl
import kotlin.reflect.jvm.internal.KFunctionImpl
import kotlin.reflect.jvm.internal.impl.descriptors.ConstructorDescriptor

/**
 * 클래스의 멤버 프로퍼티들 중 확장 프로퍼티가 아닌 것들을 반환합니다.
 */
fun <T : Any> KClass<T>.memberProperties(): Collection<KProperty1<T, *>> {
    return (this as KClassImpl<*>).N().invoke().g()
        .filter { it.isNotExtension() }
        .filterIsInstance<KProperty1<T, *>>()
}

/**
 * A callable counts as an extension when this lookup yields non-null, and memberProperties drops
 * those before keeping KProperty1 instances.
 */
private fun KCallableImpl<*>.isExtension(): Boolean = y().j0() != null

private fun KCallableImpl<*>.isNotExtension(): Boolean = !isExtension()

/**
 * 클래스의 주 생성자를 반환합니다. 존재하지 않는다면 null을 반환합니다.
 */
fun <T : Any> KClass<T>.primaryConstructor(): KFunction<T>? {
    // Returns the first constructor whose descriptor check passes, or null when none passes or no
    // constructors exist.
    @Suppress("UNCHECKED_CAST")
    return (this as KClassImpl<T>).M().firstOrNull {
        ((it as KFunctionImpl).y() as ConstructorDescriptor).y()
    } as KFunction<T>?
}
