package com.valtatix.notify.common.storage.data.dao

// Reports the ActiveSubscriptions table as changed so its listeners are notified
internal object ActiveSubscriptionsUpdateScopeEmitter : ((String) -> Unit) -> Unit {
    /**
     * Emits the same table name as the update-or-abort emitter, so both wake identical listeners.
     */
    override fun invoke(emit: (String) -> Unit) { emit("ActiveSubscriptions") }
}
