// Stand-in for the maker's foundation module, which no registry serves: a public key held as hex.
package com.valtatix.foundation.common.model

import java.util.HexFormat

@JvmInline
value class PublicKey(val keyAsHex: String) {
    val keyAsBytes: ByteArray
        get() = HexFormat.of().parseHex(keyAsHex)
}
