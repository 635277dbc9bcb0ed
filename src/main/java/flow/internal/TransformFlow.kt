/*
 * A flow collector with two behaviours picked by its constructor: mode 0 hands each value to a
 * wrapped collector inside a captured coroutine context without dispatching, and mode 1 drops
 * values until a predicate first returns false, then forwards that value and every later one. emit
 * casts the four untyped fields according to the mode.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package flow.internal

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements

class TransformFlow private constructor(
    val changed: Any,
    val mode: Int,
    val downstream: Any?,
    val transform: Any
) : FlowCollector<Any?> {
    constructor(collector: FlowCollector<Any?>, context: CoroutineContext) : this(context, 0, threadContextElements(context), FlowCollectSuspend(collector))
    constructor(changed: Ref.BooleanRef, downstream: FlowCollector<Any?>, transform: suspend (Any?) -> Boolean) : this(changed, 1, downstream, transform)

    override suspend fun emit(value: Any?) {
        if (mode == 0) {
            // Emits downstream inside the captured context.
            withContextUndispatched(changed as CoroutineContext, value, downstream!!, (transform as FlowCollectSuspend)::invoke)
        } else {
            // Drops values while the condition holds, then passes everything on.
            val ref = changed as Ref.BooleanRef
            // The flag is shared and never reset, so the predicate stops running after its first
            // false result; e.g. the predicate x < 3 over 1, 5, 2 forwards 5 and then 2.
            if (ref.element) {
                (downstream as FlowCollector<Any?>).emit(value)
            } else {
                @Suppress("UNCHECKED_CAST")
                val condition = (transform as suspend (Any?) -> Boolean)(value)
                if (!condition) {
                    ref.element = true
                    (downstream as FlowCollector<Any?>).emit(value)
                }
            }
        }
    }
}
