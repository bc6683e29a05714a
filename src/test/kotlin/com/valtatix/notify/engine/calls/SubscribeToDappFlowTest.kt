/*
 * Checks that SubscribeToDappFlow turns a flow of string-and-DappEvent pairs into the events
 * alone, in order, and that a non-pair element stops collection with ClassCastException.
 */
package com.valtatix.notify.engine.calls

import com.valtatix.notify.example.DappEvent
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SubscribeToDappFlowTest {
    @Test fun pairsBecomeTheirEvents() = runBlocking {
        val events = SubscribeToDappFlow(flowOf("wc:topic-1@2" to DappEvent("a"), "wc:topic-2@2" to DappEvent("b"))).toList()
        assertEquals(listOf(DappEvent("a"), DappEvent("b")), events)
    }

    @Test fun aValueThatIsNotAPairEndsCollectionWithClassCastException() = runBlocking {
        val collected = mutableListOf<Any>()
        // The bare DappEvent("b") is second, so only "a" reaches the collector before the cast
        // fails; runCatching holds that exception for the checks below.
        val failure = runCatching { SubscribeToDappFlow(flowOf("uri" to DappEvent("a"), DappEvent("b"), "uri" to DappEvent("c"))).collect { collected += it } }
        assertEquals(ClassCastException::class.java, failure.exceptionOrNull()?.javaClass)
        assertEquals(listOf<Any>(DappEvent("a")), collected)
    }
}
