// Stand-in for the maker's foundation module, which no registry serves: the JWT claim marker and
// the two did encoders that this library calls.
package com.valtatix.foundation.util.jwt

import io.github.novacrypto.base58.Base58

interface JwtClaim

/** The account, a CAIP-10 id such as eip155:1:0xab..., as a did:pkh. */
fun encodeDidPkh(caip10Account: String): String = "did:pkh:$caip10Account"

/** The Ed25519 key as a did:key: base58btc (multibase "z") of the multicodec prefix 0xed 0x01 and the key. */
fun encodeEd25519DidKey(publicKey: ByteArray): String =
    "did:key:z" + Base58.base58Encode(byteArrayOf(0xed.toByte(), 0x01) + publicKey)
