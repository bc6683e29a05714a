/*
 * Checks the notify JWT claim classes and the DID document DTOs through the shared Moshi instance.
 * Each entry in claims pairs a claim type with its default act and the JSON fields it requires.
 * readAndWrite parses those fields into the type, writes the object back and reads the output as a
 * plain map, so the result can be compared with the input. failure parses JSON that must be
 * rejected and returns the JsonDataException message, and any other outcome becomes an
 * AssertionError. One test builds a subscriptions-changed response and checks how the account and
 * key appear in it.
 */
package com.valtatix.notify.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Types
import com.valtatix.android.internal.common.jwt.did.EncodeDidJwtPayloadUseCase
import com.valtatix.foundation.common.model.PublicKey
import com.valtatix.notify.data.jwt.delete.DeleteRequestJwtClaim
import com.valtatix.notify.data.jwt.getNotifications.GetNotificationsRequestJwtClaim
import com.valtatix.notify.data.jwt.getNotifications.GetNotificationsResponseJwtClaim
import com.valtatix.notify.data.jwt.message.MessageResponseJwtClaim
import com.valtatix.notify.data.jwt.subscription.SubscriptionResponseJwtClaim
import com.valtatix.notify.data.jwt.subscriptionsChanged.EncodeSubscriptionsChangedResponseJwtUseCase
import com.valtatix.notify.data.jwt.subscriptionsChanged.SubscriptionsChangedRequestJwtClaim
import com.valtatix.notify.data.jwt.subscriptionsChanged.SubscriptionsChangedResponseJwtClaim
import com.valtatix.notify.data.jwt.update.UpdateResponseJwtClaim
import com.valtatix.notify.data.jwt.watchSubscriptions.WatchSubscriptionsResponseJwtClaim
import com.valtatix.notify.data.wellknown.did.PublicKeyJwkDTO
import com.valtatix.notify.data.wellknown.did.VerificationMethodDTO
import com.valtatix.notify.example.moshi
import io.github.novacrypto.base58.Base58
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * serializeNulls keeps null-valued keys in the output, so a fixture can send a field as null
 * rather than leave it out. This map adapter reads every JSON number as Double, which is why the
 * fixtures use 1.7e9 and 50.0 so that the maps compare equal.
 */
private val mapAdapter: JsonAdapter<Map<String, Any?>> =
    moshi.adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)).serializeNulls()

private fun json(fields: Map<String, Any?>) = mapAdapter.toJson(fields)

/** A claim type with its "act" default and every other claim it takes, as JSON values. */
private class Claim(val type: Class<*>, val action: String, val fields: Map<String, Any?>)

/**
 * The claims that every type takes; each fixture adds the rest for its type.
 */
private val header = mapOf("iss" to "did:key:z6MkIssuer", "sub" to "did:pkh:eip155:1:0xaaa", "aud" to "did:key:z6MkAudience", "iat" to 1.7e9, "exp" to 1.8e9)
private val ksuApp = mapOf("ksu" to "https://keys.example", "app" to "did:web:app.example")
private val sbs = mapOf("sbs" to listOf(mapOf("appDomain" to "app.example", "appAuthenticationKey" to "did:key:z6MkApp", "symKey" to "00ff", "account" to "eip155:1:0xaaa", "scope" to listOf("alerts"), "expiry" to 1.9e9)))
private val nfs = listOf(mapOf("id" to "n-1", "sent_at" to 1.7e9, "type" to "alerts", "title" to "Hello", "body" to "Body", "icon" to "https://app.example/icon.png", "url" to "https://app.example"))

/**
 * Some types take only part of ksuApp: the subscription and update responses drop ksu, and the
 * subscriptions-changed response drops app.
 */
private val claims = listOf(
    Claim(DeleteRequestJwtClaim::class.java, "notify_delete", header + ksuApp),
    Claim(GetNotificationsRequestJwtClaim::class.java, "notify_get_notifications", header + ksuApp + mapOf("lmt" to 50.0, "aft" to "n-0")),
    Claim(GetNotificationsResponseJwtClaim::class.java, "notify_get_notifications_response", header + mapOf("nfs" to nfs, "mre" to true)),
    Claim(MessageResponseJwtClaim::class.java, "notify_message_response", header + ksuApp),
    Claim(SubscriptionResponseJwtClaim::class.java, "notify_subscription_response", header + ksuApp.minus("ksu") + sbs),
    Claim(SubscriptionsChangedRequestJwtClaim::class.java, "notify_subscriptions_changed", header + sbs),
    Claim(SubscriptionsChangedResponseJwtClaim::class.java, "notify_subscriptions_changed_response", header + ksuApp.minus("app")),
    Claim(UpdateResponseJwtClaim::class.java, "notify_update_response", header + ksuApp.minus("ksu") + sbs),
    Claim(WatchSubscriptionsResponseJwtClaim::class.java, "notify_watch_subscriptions_response", header + sbs),
)

private val publicKeyJwk = mapOf("kty" to "OKP", "crv" to "X25519", "x" to "aBcD")
private val verificationMethod = mapOf("id" to "did:web:app.example#key-0", "type" to "JsonWebKey2020", "controller" to "did:web:app.example", "publicKeyJwk" to publicKeyJwk)

class ClaimsTest {
    private fun <T> readAndWrite(type: Class<T>, fields: Map<String, Any?>): Map<String, Any?> {
        val adapter = moshi.adapter(type)
        // Parse, serialize, then reparse as a map, so the comparison is on JSON values and fields
        // the type does not keep are gone.
        return mapAdapter.fromJson(adapter.toJson(adapter.fromJson(json(fields))))!!
    }

    private fun failure(type: Class<*>, fields: Map<String, Any?>): String =
        runCatching { moshi.adapter(type).fromJson(json(fields)) }.exceptionOrNull()
            .let { if (it is JsonDataException) it.message!! else throw AssertionError("${type.simpleName} $fields gave $it") }

    @Test fun claimsAreReadAndWrittenThroughTheirCommittedAdapters() {
        for (claim in claims) {
            // The string shows that Moshi found the generated adapter and not the reflective
            // factory added last.
            assertEquals("GeneratedJsonAdapter(${claim.type.simpleName}).nullSafe()", moshi.adapter(claim.type).toString())
            // The unknown field with nested values and a null is dropped on read. act and mjv,
            // which the input leaves out, come back as the type's default act and "1".
            assertEquals(
                claim.type.simpleName,
                claim.fields + mapOf("act" to claim.action, "mjv" to "1"),
                readAndWrite(claim.type, claim.fields + ("unknown" to listOf(1, mapOf("a" to null)))),
            )
        }
    }

    @Test fun verificationMethodIsReadAndWritten() {
        assertEquals(
            VerificationMethodDTO("did:web:app.example#key-0", "JsonWebKey2020", "did:web:app.example", PublicKeyJwkDTO("OKP", "X25519", "aBcD")),
            moshi.adapter(VerificationMethodDTO::class.java).fromJson(json(verificationMethod)),
        )
        assertEquals(verificationMethod, readAndWrite(VerificationMethodDTO::class.java, verificationMethod))
    }

    @Test fun subscriptionsChangedResponseNamesTheAccountAndTheAuthenticationKeyAsDids() {
        // A fixed 32-byte key built from each index, written as lowercase hex, because PublicKey
        // takes a string.
        val key = ByteArray(32) { (it * 7 + 1).toByte() }
        val params = EncodeDidJwtPayloadUseCase.Params("did:key:z6MkIssuer", "https://keys.example", 1_700_000_000, 1_700_086_400)
        val claim = EncodeSubscriptionsChangedResponseJwtUseCase("eip155:1:0xaaa", PublicKey(key.joinToString("") { "%02x".format(it) }))(params)

        assertEquals(listOf("did:key:z6MkIssuer", "did:pkh:eip155:1:0xaaa", "https://keys.example"), listOf(claim.issuer, claim.subject, claim.keyserverUrl))
        assertEquals(listOf(1_700_000_000L, 1_700_086_400L), listOf(claim.issuedAt, claim.expiration))
        assertEquals("notify_subscriptions_changed_response", claim.action)
        assertTrue(claim.audience, claim.audience.startsWith("did:key:z6Mk"))
        // After the did:key:z prefix is removed, Base58-decoding the audience must give two fixed
        // leading bytes followed by exactly the key bytes.
        assertArrayEquals(byteArrayOf(0xed.toByte(), 0x01) + key, Base58.base58Decode(claim.audience.removePrefix("did:key:z")))
    }

    // Claim rules

    @Test fun aMissingOrNullRequiredClaimFailsNamingIt() {
        // Each claim is tried both bare and with explicit act and mjv, and both DTOs are added to
        // the list.
        val all = claims.map { it.type to it.fields } + claims.map { it.type to it.fields + mapOf("act" to "act", "mjv" to "2") } +
            listOf(VerificationMethodDTO::class.java to verificationMethod, PublicKeyJwkDTO::class.java to publicKeyJwk)
        // aft is optional, and act and mjv have defaults, so none of them is removed or nulled in
        // this loop.
        for ((type, fields) in all) for (name in fields.keys - setOf("aft", "act", "mjv")) {
            // A missing field gives a message that quotes its name and ends "missing at $"; an
            // explicit null gives one ending with the path $.name.
            failure(type, fields - name).let { assertTrue(it, "'$name'" in it && it.endsWith("missing at $")) }
            failure(type, fields + (name to null)).let { assertTrue(it, it.endsWith(" $.$name")) }
        }
        for (claim in claims) for (name in listOf("act", "mjv")) {
            // act and mjv may be absent, but an explicit null for either is rejected.
            failure(claim.type, claim.fields + (name to null)).let { assertTrue(it, it.endsWith("was null at $.$name")) }
        }
    }

    @Test fun aClaimWithOnlyActOrOnlyMjvTakesTheDefaultForTheOther() {
        for (claim in claims) {
            // Each default applies on its own: a given act leaves mjv at "1", and a given mjv
            // leaves act at the type's default.
            assertEquals(claim.fields + mapOf("act" to "given", "mjv" to "1"), readAndWrite(claim.type, claim.fields + ("act" to "given")))
            assertEquals(claim.fields + mapOf("act" to claim.action, "mjv" to "2"), readAndWrite(claim.type, claim.fields + ("mjv" to "2")))
        }
    }

    @Test fun aftMayBeAbsentOrNull() {
        val fields = claims[1].fields - "aft"
        val adapter = moshi.adapter(GetNotificationsRequestJwtClaim::class.java)
        // after reads null both when aft is absent and when it is null.
        assertNull(adapter.fromJson(json(fields))!!.after)
        assertNull(adapter.fromJson(json(fields + ("aft" to null)))!!.after)
    }
}
