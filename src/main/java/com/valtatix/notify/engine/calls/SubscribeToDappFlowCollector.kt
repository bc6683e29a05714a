package com.valtatix.notify.engine.calls

import com.valtatix.android.internal.common.model.type.EngineEvent
import kotlinx.coroutines.flow.FlowCollector

// Forwards only the event half of each incoming pair downstream.
class SubscribeToDappFlowCollector<T>(val downstream: FlowCollector<EngineEvent>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-Pair value throws ClassCastException here and ends collection; the generic second
        // type is unchecked until emitted.
        val uriAndEvent = value as Pair<*, EngineEvent>
        return downstream.emit(uriAndEvent.second)
    }
}
