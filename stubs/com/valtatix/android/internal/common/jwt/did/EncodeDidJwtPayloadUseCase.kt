// Stand-in for the maker's android core module, which no registry serves: the use case that builds
// the payload of a did-signed JWT, with the parameters that this library reads.
package com.valtatix.android.internal.common.jwt.did

interface EncodeDidJwtPayloadUseCase<R> {
    operator fun invoke(params: Params): R

    class Params(
        val issuer: String,
        val keyserverUrl: String,
        val issuedAt: Long,
        val expiration: Long,
    )
}
