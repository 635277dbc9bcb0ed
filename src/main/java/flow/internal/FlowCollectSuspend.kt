package flow.internal

import kotlinx.coroutines.flow.FlowCollector

typealias Collector = FlowCollector<Any?>

/**
 * Lets a collector be called like a function; each call emits one value.
 */
class FlowCollectSuspend(val collector: Collector) {
    suspend operator fun invoke(value: Any?) = collector.emit(value)
}
