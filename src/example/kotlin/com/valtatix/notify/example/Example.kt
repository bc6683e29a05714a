/*
 * Runs the notify store and claim types from start to finish against an in-memory SQLite database.
 * It creates the schema, writes accounts, subscriptions and notifications through the generated
 * query groups, and prints what they read back, while a listener on one subscription query reports
 * each write to its table. It then parses two response claims from JSON with the shared Moshi
 * instance and builds a subscriptions-changed response from fixed parameters. Last, it collects a
 * two-item flow through SubscribeToDappFlow. The database must be opened with MapOfScopeAdapter,
 * because map_of_scope is kept as text.
 */
package com.valtatix.notify.example

import app.cash.sqldelight.ColumnAdapter
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.valtatix.android.internal.common.jwt.did.EncodeDidJwtPayloadUseCase
import com.valtatix.android.internal.common.model.type.EngineEvent
import com.valtatix.foundation.common.model.PublicKey
import com.valtatix.notify.NotifyDatabase
import com.valtatix.notify.common.storage.data.dao.ActiveSubscriptions
import com.valtatix.notify.data.jwt.message.MessageResponseJwtClaim
import com.valtatix.notify.data.jwt.subscriptionsChanged.EncodeSubscriptionsChangedResponseJwtUseCase
import com.valtatix.notify.data.jwt.subscriptionsChanged.SubscriptionsChangedResponseJwtClaim
import com.valtatix.notify.data.jwt.watchSubscriptions.WatchSubscriptionsResponseJwtClaim
import com.valtatix.notify.engine.calls.SubscribeToDappFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking

/** The caller's column adapter: each scope's triple is stored as a JSON array of its three values. */
object MapOfScopeAdapter : ColumnAdapter<Map<String, Triple<String, String, Boolean>>, String> {
    /**
     * The adapter is typed to lists of Any so that one list can hold both strings and a boolean;
     * Moshi hands back JSON strings as String and true or false as Boolean, which the casts in
     * decode depend on.
     */
    private val json: JsonAdapter<Map<String, List<Any>>> = Moshi.Builder().build().adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, Types.newParameterizedType(List::class.java, Any::class.java))
    )

    /**
     * Each list must have at least three elements, in the order string, string, boolean; another
     * type in a slot throws on the cast, and a JSON null document fails on the !!. For example
     * {"alerts":["alerts","Price alerts",true]} decodes to alerts to Triple("alerts", "Price
     * alerts", true).
     */
    override fun decode(databaseValue: String) =
        json.fromJson(databaseValue)!!.mapValues { (_, v) -> Triple(v[0] as String, v[1] as String, v[2] as Boolean) }

    /**
     * Writes first, second and third in the order decode reads them back, so an encoded map
     * decodes to an equal one.
     */
    override fun encode(value: Map<String, Triple<String, String, Boolean>>): String =
        json.toJson(value.mapValues { (_, t) -> listOf(t.first, t.second, t.third) })
}

/** The caller's Moshi: the committed claim adapters are found by name, KotlinJsonAdapterFactory comes last. */
val moshi: Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()

/**
 * A minimal EngineEvent, so the flow at the end of main has events to carry; its name shows up
 * only in the printed output.
 */
data class DappEvent(val name: String) : EngineEvent

fun main() = runBlocking {
    val account = "eip155:1:0xab16a96d359ec26a11e2c2b3d8f8b8942d5bfcdb"
    // The schema is created on the fresh in-memory driver before the database is opened over it;
    // all data lives only as long as this driver.
    val db = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).let { driver ->
        NotifyDatabase.Schema.create(driver)
        NotifyDatabase(driver, ActiveSubscriptions.Adapter(MapOfScopeAdapter))
    }
    // The query is built once and kept so that its listener stays attached; the two inserts and
    // the scope update below are writes to ActiveSubscriptions and each one reaches this listener.
    val byAccount = db.activeSubscriptionsQueries.getActiveSubscriptionsByAccount(account)
    byAccount.addListener { println("listener: ActiveSubscriptions changed") }

    with(db.registeredAccountsQueries) {
        // The first account may use all apps and has no app domain; the second is limited to one
        // domain.
        insertOrIgnoreAccount(account, "identity-key-1", true, null)
        insertOrIgnoreAccount("eip155:10:0x5aeda56215b167893e80b4fe645ba6d5bab767de", "identity-key-2", false, "app.example")
        // Sets the watch topic and the authentication key of the account given last; StoreTest
        // shows that an account not stored is left unchanged.
        updateNotifyServerData("watch-topic-1", "authentication-key-1", account)
        getAllAccounts().executeAsList().forEach { println("account: $it") }
    }
    with(db.activeSubscriptionsQueries) {
        val alerts = mapOf("alerts" to Triple("alerts", "Price alerts", true))
        // Both rows share the account and the scope but need distinct notify topics, because a
        // repeated topic aborts the insert with a UNIQUE constraint failure.
        insertOrAbortActiveSubscribtion(account, "dapp-key-1", 1_800_000_000, "irn", null, alerts, "topic-1", null)
        insertOrAbortActiveSubscribtion(account, "dapp-key-2", 1_800_000_000, "irn", null, alerts, "topic-2", null)
        // Only topic-2 changes: its scope is replaced by a single disabled news entry and its
        // expiry moves to 1_900_000_000, while topic-1 keeps its alerts scope.
        updateSubscriptionScopeAndExpiryByNotifyTopic(mapOf("news" to Triple("news", "Weekly news", false)), 1_900_000_000, "topic-2")
        byAccount.executeAsList().forEach { println("subscription: $it") }
    }
    with(db.notificationsQueries) {
        // Inserting n-1 again would replace this row. The read returns rows with the newest
        // sent_at first, so n-2 (1_700_000_100) prints before n-1.
        insertOrReplaceNotification("n-1", "topic-1", 1_700_000_000, "Hello", "First message", null, null, "alerts")
        insertOrReplaceNotification("n-2", "topic-1", 1_700_000_100, "Again", "Second message", "https://app.example/icon.png", "https://app.example", "alerts")
        getNotificationsByTopic("topic-1").executeAsList().forEach { println("notification: $it") }
    }

    // The sbs array is read into subscription objects with the fields of each entry, including the
    // list of scope names.
    val watch = moshi.adapter(WatchSubscriptionsResponseJwtClaim::class.java).fromJson(
        """{"iss":"did:key:z6Mkserver","sub":"did:pkh:$account","aud":"did:key:z6Mkclient","iat":1,"exp":2,"act":"notify_watch_subscriptions_response","mjv":"1",
        "sbs":[{"appDomain":"app.example","appAuthenticationKey":"did:key:z6Mkapp","symKey":"00ff","account":"$account","scope":["alerts"],"expiry":1800000000}]}"""
    )
    println("watch-subscriptions response: $watch")
    val messageAdapter = moshi.adapter(MessageResponseJwtClaim::class.java)
    // This JSON gives neither act nor mjv, so the parsed claim carries the adapter's defaults, and
    // writing it back puts both fields into the JSON.
    val message = messageAdapter.fromJson(
        """{"iss":"did:key:z6Mkclient","aud":"did:key:z6Mkapp","iat":1,"exp":2,"ksu":"https://keys.example","sub":"n-1","app":"did:web:app.example"}"""
    )!!
    println("message response (act and mjv defaulted): $message")
    println("message response as JSON: ${messageAdapter.toJson(message)}")

    // The arguments are issuer, keyserver URL, issued-at and expiration, in that order, as
    // ClaimsTest reads them back from the built claim.
    val params = EncodeDidJwtPayloadUseCase.Params("did:key:z6Mkclient", "https://keys.example", 1_700_000_000, 1_700_086_400)
    val authenticationKey = PublicKey("4c2e5bce2f3a0f6b1a2e8d7c9b0a1f2e3d4c5b6a79808f9eadbccbdaebf00112")
    // The use case is built with the account and the key and then invoked with the params.
    // ClaimsTest shows that the subject becomes did:pkh: followed by the account, and the audience
    // a did:key form of the key.
    val claim = EncodeSubscriptionsChangedResponseJwtUseCase(account, authenticationKey)(params)
    println("subscriptions-changed response: ${moshi.adapter(SubscriptionsChangedResponseJwtClaim::class.java).toJson(claim)}")

    // Each pair is a topic string with an event; collecting the wrapped flow prints each item that
    // it emits.
    SubscribeToDappFlow(flowOf("wc:topic-1@2" to DappEvent("subscribed"), "wc:topic-2@2" to DappEvent("updated")))
        .collect { println("event: $it") }
}
