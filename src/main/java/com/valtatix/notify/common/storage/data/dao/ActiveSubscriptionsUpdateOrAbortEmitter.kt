package com.valtatix.notify.common.storage.data.dao

// Reports the ActiveSubscriptions table as changed so its listeners are notified
internal object ActiveSubscriptionsUpdateOrAbortEmitter : ((String) -> Unit) -> Unit {
    /**
     * The emitted name must match the table name exactly, or listeners never fire.
     */
    override fun invoke(emit: (String) -> Unit) { emit("ActiveSubscriptions") }
}
