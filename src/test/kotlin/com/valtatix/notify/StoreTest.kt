/*
 * Exercises the three query groups of a freshly created in-memory store. Each test writes through
 * the generated queries and checks the rows, ordering, nullable columns or listener counts it
 * reads back. The helpers subscribe and notify fill every column that a test does not vary, so
 * rows differ only by topic, account, id or timing. counting attaches a listener to a query and
 * returns a one-element array that the listener increments, which lets a test count how many
 * writes reached that query's table.
 */
package com.valtatix.notify

import app.cash.sqldelight.Query
import com.valtatix.notify.common.storage.data.dao.GetAllAccounts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

private const val ACCOUNT = "eip155:1:0xaaa"
private const val OTHER_ACCOUNT = "eip155:1:0xbbb"
/**
 * One enabled and one disabled entry, so a stored scope covers both boolean values on its round
 * trip.
 */
private val SCOPE = mapOf("alerts" to Triple("alerts", "Price alerts", true), "news" to Triple("news", "News", false))

class StoreTest {
    private val driver = newDriver().also { NotifyDatabase.Schema.create(it) }
    private val db = driver.open()
    private val accounts = db.registeredAccountsQueries
    private val subscriptions = db.activeSubscriptionsQueries
    private val notifications = db.notificationsQueries

    // The authentication key is derived from the topic, and expiry and protocol are fixed, so the
    // topic is what tells rows apart.
    private fun subscribe(topic: String, account: String = ACCOUNT, relayData: String? = null, requestId: Long? = null) =
        subscriptions.insertOrAbortActiveSubscribtion(account, "key-$topic", 100, "irn", relayData, SCOPE, topic, requestId)

    private fun notify(id: String, topic: String, sentAt: Long, title: String = "title-$id", icon: String? = null, url: String? = null) =
        notifications.insertOrReplaceNotification(id, topic, sentAt, title, "body-$id", icon, url, "alerts")

    // The array counts listener calls, that is, writes reported to the table, not changed rows.
    private fun counting(query: Query<*>): IntArray = IntArray(1).also { count -> query.addListener { count[0]++ } }

    @Test fun createBuildsTheVersion9TablesAndOpensTheThreeQueryGroups() {
        assertEquals(9L, NotifyDatabase.Schema.version)
        // Exactly three tables, matching the three query groups opened on db.
        assertEquals(setOf("ActiveSubscriptions", "Notifications", "RegisteredAccounts"), driver.tables().keys)
        assertTrue(accounts.getAllAccounts().executeAsList().isEmpty())
        assertTrue(subscriptions.getAllActiveSubscriptions().executeAsList().isEmpty())
        assertTrue(notifications.getNotificationsByTopic("topic").executeAsList().isEmpty())
    }

    @Test fun registeredAccounts() {
        accounts.insertOrIgnoreAccount(ACCOUNT, "identity-a", true, null)
        accounts.insertOrIgnoreAccount(OTHER_ACCOUNT, "identity-b", false, "app.example")
        // Only ACCOUNT gets server data; OTHER_ACCOUNT keeps its null watch topic, as checked
        // further down.
        accounts.updateNotifyServerData("watch-topic", "auth-key", ACCOUNT)

        val a = accounts.getAccountByAccountId(ACCOUNT).executeAsOne()
        assertEquals(listOf("identity-a", "watch-topic", "auth-key"), listOf(a.publicIdentityKey, a.notifyServerWatchTopic, a.notifyServerAuthenticationKey))
        assertTrue(a.allApps)
        val b = accounts.getAccountByIdentityKey("identity-b").executeAsOne()
        assertEquals(listOf(OTHER_ACCOUNT, "app.example"), listOf(b.accountId, b.appDomain))
        assertFalse(b.allApps)
        assertNull(b.notifyServerWatchTopic)
        // Accounts are listed in the order they were inserted.
        assertEquals(listOf(ACCOUNT, OTHER_ACCOUNT), accounts.getAllAccounts().executeAsList().map { it.accountId })

        accounts.deleteAccountByAccountId(ACCOUNT)
        assertEquals(listOf(OTHER_ACCOUNT), accounts.getAllAccounts().executeAsList().map { it.accountId })
    }

    @Test fun activeSubscriptions() {
        subscribe("topic-1")
        subscribe("topic-2")
        subscribe("topic-3", account = OTHER_ACCOUNT)
        assertEquals(listOf("topic-1", "topic-2", "topic-3"), subscriptions.getAllActiveSubscriptions().executeAsList().map { it.notify_topic })
        // Filtering by account drops topic-3, which belongs to OTHER_ACCOUNT.
        assertEquals(listOf("topic-1", "topic-2"), subscriptions.getActiveSubscriptionsByAccount(ACCOUNT).executeAsList().map { it.notify_topic })
        assertEquals(SCOPE, subscriptions.getActiveSubscriptionByNotifyTopic("topic-1").executeAsOne().map_of_scope)

        // The new values come first and the current topic last. This moves the row from topic-1 to
        // topic-1b, so the two calls after it must name the new topic.
        subscriptions.updateOrAbortActiveSubscription(ACCOUNT, "new-key", 200, "irn", "relay", SCOPE, "topic-1b", 5, "topic-1")
        subscriptions.updateActiveSubscriptionWithLastNotificationId("n-9", "topic-1b")
        subscriptions.flagActiveSubscriptionAsReachedTheEndOfHistory("topic-1b")
        val newScope = mapOf("alerts" to Triple("alerts", "Price alerts", false))
        // Only scope and expiry change on topic-2; its other columns keep their inserted values.
        subscriptions.updateSubscriptionScopeAndExpiryByNotifyTopic(newScope, 300, "topic-2")

        // Nothing is left under the old topic after the move.
        assertTrue(subscriptions.getActiveSubscriptionByNotifyTopic("topic-1").executeAsList().isEmpty())
        val moved = subscriptions.getActiveSubscriptionByNotifyTopic("topic-1b").executeAsOne()
        assertEquals(listOf("new-key", "relay", "n-9"), listOf(moved.authentication_public_key, moved.relay_data, moved.last_notification_id))
        assertEquals(listOf(200L, 5L), listOf(moved.expiry, moved.requested_subscription_id))
        assertTrue(moved.reached_end_of_history)
        val rescoped = subscriptions.getActiveSubscriptionByNotifyTopic("topic-2").executeAsOne()
        assertEquals(newScope, rescoped.map_of_scope)
        assertEquals(300L, rescoped.expiry)

        subscriptions.deleteByNotifyTopic("topic-1b")
        // Removes topic-2, the remaining ACCOUNT row, so only OTHER_ACCOUNT's topic-3 stays.
        subscriptions.deleteByAccount(ACCOUNT)
        assertEquals(listOf("topic-3"), subscriptions.getAllActiveSubscriptions().executeAsList().map { it.notify_topic })
    }

    @Test fun notifications() {
        notify("n-1", "topic", 100)
        notify("n-2", "topic", 300)
        notify("n-3", "topic", 200)
        notify("n-4", "other", 400)
        // Rows come back newest first by sent_at (300, 200, 100), and n-4 is left out because it
        // is on another topic.
        assertEquals(listOf("n-2", "n-3", "n-1"), notifications.getNotificationsByTopic("topic").executeAsList().map { it.notification_id })
        assertTrue(notifications.doesNotificationsExistsByNotificationId("n-1").executeAsOne())
        assertFalse(notifications.doesNotificationsExistsByNotificationId("n-9").executeAsOne())

        // Only rows of the named topic are deleted; n-4 on "other" survives.
        notifications.deleteNotificationsByTopic("topic")
        assertFalse(notifications.doesNotificationsExistsByNotificationId("n-1").executeAsOne())
        assertTrue(notifications.doesNotificationsExistsByNotificationId("n-4").executeAsOne())
    }

    @Test fun listenersAreToldOfWritesToTheirTable() {
        val byTopic = counting(subscriptions.getActiveSubscriptionByNotifyTopic("topic-1"))
        val byAccount = counting(accounts.getAccountByAccountId(ACCOUNT))
        val byNotificationTopic = counting(notifications.getNotificationsByTopic("topic-1"))

        subscribe("topic-1")
        subscriptions.updateOrAbortActiveSubscription(ACCOUNT, "key", 100, "irn", null, SCOPE, "topic-1", null, "topic-1")
        subscriptions.updateSubscriptionScopeAndExpiryByNotifyTopic(SCOPE, 200, "topic-1")
        // Three writes to ActiveSubscriptions reach the topic-1 query three times, while the
        // queries on the other two tables stay at zero.
        assertEquals(listOf(3, 0, 0), listOf(byTopic[0], byAccount[0], byNotificationTopic[0]))

        accounts.insertOrIgnoreAccount(ACCOUNT, "identity", true, null)
        notify("n-1", "topic-1", 100)
        // Each write to another table reaches only the query on that table, once, and byTopic
        // stays at 3.
        assertEquals(listOf(3, 1, 1), listOf(byTopic[0], byAccount[0], byNotificationTopic[0]))
    }

    // Store rules

    @Test fun insertOrIgnoreAccountKeepsTheFirstRowAndUnknownAccountsAreNotUpdated() {
        // The second insert for the same account is ignored rather than merged, and the update
        // names an account that is not stored, so the only row keeps its first values and null
        // server data.
        accounts.insertOrIgnoreAccount(ACCOUNT, "identity-a", true, null)
        accounts.insertOrIgnoreAccount(ACCOUNT, "identity-z", false, "app.example")
        accounts.updateNotifyServerData("watch-topic", "auth-key", OTHER_ACCOUNT)
        assertEquals(
            listOf(GetAllAccounts(ACCOUNT, "identity-a", true, null, null, null)),
            accounts.getAllAccounts().executeAsList(),
        )
    }

    @Test fun insertingAStoredTopicThrowsAndTellsNoListener() {
        subscribe("topic-1")
        val all = counting(subscriptions.getAllActiveSubscriptions())
        // The same topic under another account fails on the notify_topic unique constraint. The
        // aborted insert reaches no listener and leaves the first row in place.
        val failure = runCatching { subscribe("topic-1", account = OTHER_ACCOUNT) }.exceptionOrNull()
        assertTrue(failure.toString(), failure?.message.orEmpty().contains("UNIQUE constraint failed: ActiveSubscriptions.notify_topic"))
        assertEquals(0, all[0])
        assertEquals(listOf(ACCOUNT), subscriptions.getAllActiveSubscriptions().executeAsList().map { it.account })
    }

    @Test fun updateOrAbortMovesARowToANewTopicAndKeepsItsHistoryMarkers() {
        subscribe("topic-1")
        subscriptions.updateActiveSubscriptionWithLastNotificationId("n-1", "topic-1")
        subscriptions.flagActiveSubscriptionAsReachedTheEndOfHistory("topic-1")
        // The update's parameters do not include last_notification_id or the end-of-history flag,
        // so the moved row keeps both while taking the new account and topic.
        subscriptions.updateOrAbortActiveSubscription(OTHER_ACCOUNT, "key", 100, "irn", null, SCOPE, "topic-2", null, "topic-1")
        val moved = subscriptions.getActiveSubscriptionByNotifyTopic("topic-2").executeAsOne()
        assertEquals(OTHER_ACCOUNT, moved.account)
        assertEquals("n-1", moved.last_notification_id)
        assertTrue(moved.reached_end_of_history)
    }

    @Test fun insertOrReplaceNotificationReplacesTheRowOfAKnownId() {
        notify("n-1", "topic", 100, title = "first")
        // Same id, new values: executeAsOne below would throw if a second row had been added
        // instead of the first being replaced.
        notify("n-1", "topic", 200, title = "second", icon = "icon", url = "url")
        val row = notifications.getNotificationsByTopic("topic").executeAsOne()
        assertEquals(listOf("second", "icon", "url"), listOf(row.title, row.icon, row.url))
        assertEquals(200L, row.sent_at)
    }

    @Test fun nullableColumnsComeBackNullOrAsStored() {
        subscribe("topic-1")
        subscribe("topic-2", relayData = "relay", requestId = 7)
        notify("n-1", "topic", 100)
        // The destructuring depends on the rows coming back in insertion order, topic-1 then
        // topic-2.
        val (plain, full) = subscriptions.getAllActiveSubscriptions().executeAsList()
        assertEquals(listOf(null, null, null), listOf(plain.relay_data, plain.requested_subscription_id, plain.last_notification_id))
        // reached_end_of_history reads false when nothing has set it.
        assertFalse(plain.reached_end_of_history)
        assertEquals(listOf<Any>("relay", 7L), listOf(full.relay_data, full.requested_subscription_id))
        val notification = notifications.getNotificationsByTopic("topic").executeAsOne()
        assertEquals(listOf(null, null), listOf(notification.icon, notification.url))
    }

    @Test fun aRemovedListenerIsNotTold() {
        val query = accounts.getAllAccounts()
        val count = IntArray(1)
        val listener = Query.Listener { count[0]++ }
        query.addListener(listener)
        accounts.insertOrIgnoreAccount(ACCOUNT, "identity-a", true, null)
        query.removeListener(listener)
        accounts.insertOrIgnoreAccount(OTHER_ACCOUNT, "identity-b", true, null)
        // Only the insert made before removeListener is counted.
        assertEquals(1, count[0])
    }
}
