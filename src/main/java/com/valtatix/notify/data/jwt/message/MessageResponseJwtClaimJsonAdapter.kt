/*
 * Converts MessageResponseJwtClaim to and from a JSON object with Moshi. fromJson matches each
 * name against a fixed option list, fills nullable locals, and records in a bit mask which of the
 * defaulted claims (act, mjv) were seen, while the seven other claims are required. When both
 * defaulted claims appear it calls the constructor directly; otherwise it calls the synthetic
 * defaults constructor, found by reflection once and then cached in constructorRef. toJson writes
 * all nine claims in a fixed order.
 */
package com.valtatix.notify.data.jwt.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class MessageResponseJwtClaimJsonAdapter(moshi: Moshi) : JsonAdapter<MessageResponseJwtClaim>() {
  /**
   * The position of each name is the index that selectName returns, so the when branches in
   * fromJson depend on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("iss", "aud", "iat", "exp", "ksu",
      "sub", "app", "act", "mjv")

  /**
   * One adapter serves all seven String claims, and fromJson turns any null it returns into an
   * error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "issuer")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "issuedAt")

  @Volatile
  private var constructorRef: Constructor<MessageResponseJwtClaim>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("MessageResponseJwtClaim").append(')')
    }

  override fun fromJson(reader: JsonReader): MessageResponseJwtClaim {
    var issuer: String? = null
    var audience: String? = null
    var issuedAt: Long? = null
    var expiration: Long? = null
    var keyserverUrl: String? = null
    var subject: String? = null
    var app: String? = null
    var action: String? = null
    var version: String? = null
    // Every bit starts set. Bits 7 and 8 are cleared when act and mjv are read, and a bit still
    // set tells the defaults constructor to use that parameter's default.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated name overwrites the earlier value, and a JSON null for any claim throws via
      // unexpectedNull rather than falling back to a default.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          issuer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issuer", "iss",
              reader)
        }
        1 -> {
          audience = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audience", "aud",
              reader)
        }
        2 -> {
          issuedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issuedAt", "iat",
              reader)
        }
        3 -> {
          expiration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiration", "exp",
              reader)
        }
        4 -> {
          keyserverUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("keyserverUrl",
              "ksu", reader)
        }
        5 -> {
          subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject", "sub",
              reader)
        }
        6 -> {
          app = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("app", "app", reader)
        }
        7 -> {
          action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "act",
              reader)
          // Bit 7 matches action's zero-based position among the constructor parameters, which is
          // how the defaults constructor reads the mask.
          mask = mask and 0x80.inv()
        }
        8 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "mjv",
              reader)
          mask = mask and 0x100.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffe7f is -1 with bits 7 and 8 cleared, so it matches only when both act and mjv were
    // read. For example, a missing mjv leaves mask 0xffffff7f, which takes the reflective path
    // where version gets VERSION.
    if (mask == 0xfffffe7f.toInt()) {
      // All parameters present, we can construct the result without reflection
      return MessageResponseJwtClaim(
          issuer = issuer ?: throw Util.missingProperty("issuer", "iss", reader),
          audience = audience ?: throw Util.missingProperty("audience", "aud", reader),
          issuedAt = issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
          expiration = expiration ?: throw Util.missingProperty("expiration", "exp", reader),
          keyserverUrl = keyserverUrl ?: throw Util.missingProperty("keyserverUrl", "ksu", reader),
          subject = subject ?: throw Util.missingProperty("subject", "sub", reader),
          app = app ?: throw Util.missingProperty("app", "app", reader),
          action = action as String,
          version = version as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MessageResponseJwtClaim> = this.constructorRef ?:
          MessageResponseJwtClaim::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Required claims are checked here too, so a missing one throws missingProperty before the
      // constructor runs; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          issuer ?: throw Util.missingProperty("issuer", "iss", reader),
          audience ?: throw Util.missingProperty("audience", "aud", reader),
          issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
          expiration ?: throw Util.missingProperty("expiration", "exp", reader),
          keyserverUrl ?: throw Util.missingProperty("keyserverUrl", "ksu", reader),
          subject ?: throw Util.missingProperty("subject", "sub", reader),
          app ?: throw Util.missingProperty("app", "app", reader),
          action,
          version,
          mask,
          null
      )
    }
  }

  /**
   * Requires a non-null value. Every claim is written, including the defaulted action and version,
   * so the output always carries act and mjv.
   */
  override fun toJson(writer: JsonWriter, value_: MessageResponseJwtClaim?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("iss")
    stringAdapter.toJson(writer, value_.issuer)
    writer.name("aud")
    stringAdapter.toJson(writer, value_.audience)
    writer.name("iat")
    longAdapter.toJson(writer, value_.issuedAt)
    writer.name("exp")
    longAdapter.toJson(writer, value_.expiration)
    writer.name("ksu")
    stringAdapter.toJson(writer, value_.keyserverUrl)
    writer.name("sub")
    stringAdapter.toJson(writer, value_.subject)
    writer.name("app")
    stringAdapter.toJson(writer, value_.app)
    writer.name("act")
    stringAdapter.toJson(writer, value_.action)
    writer.name("mjv")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
