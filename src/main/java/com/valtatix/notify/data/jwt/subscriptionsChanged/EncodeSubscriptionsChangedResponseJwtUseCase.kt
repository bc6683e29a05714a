/*
 * Builds the claim for a subscriptions-changed response JWT. The issuer, issued-at time, keyserver
 * URL and expiration come from the shared DID JWT params, and the account is encoded as a did:pkh
 * and the authentication key as an Ed25519 did:key.
 */
package com.valtatix.notify.data.jwt.subscriptionsChanged

import com.valtatix.android.internal.common.jwt.did.EncodeDidJwtPayloadUseCase
import com.valtatix.foundation.common.model.PublicKey
import com.valtatix.foundation.util.jwt.encodeDidPkh
import com.valtatix.foundation.util.jwt.encodeEd25519DidKey

internal class EncodeSubscriptionsChangedResponseJwtUseCase(
    private val accountId: String,
    private val authenticationKey: PublicKey,
) : EncodeDidJwtPayloadUseCase<SubscriptionsChangedResponseJwtClaim> {

    /**
     * The claim is built with positional arguments, so this order must match its constructor's
     * parameter order.
     */
    override fun invoke(params: EncodeDidJwtPayloadUseCase.Params): SubscriptionsChangedResponseJwtClaim =
        with(params) {
            SubscriptionsChangedResponseJwtClaim(
                issuer,
                encodeDidPkh(accountId),
                encodeEd25519DidKey(authenticationKey.keyAsBytes),
                issuedAt,
                keyserverUrl,
                expiration,
            )
        }
}
