/*
 * Turns an untyped upstream flow into engine events by passing on only the second element of each
 * pair it emits.
 */
package com.valtatix.notify.engine.calls

import com.valtatix.android.internal.common.model.type.EngineEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubscribeToDappFlow(
    private val upstream: Flow<Any?>,
) : Flow<EngineEvent> {
    override suspend fun collect(collector: FlowCollector<EngineEvent>) {
        // Each collection wraps the caller's collector afresh, and upstream values that are not a
        // Pair make the cast throw.
        upstream.collect(SubscribeToDappFlowCollector(collector))
    }
}
