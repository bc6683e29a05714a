/*
 * Reads and writes GetNotificationsResponseJwtClaim as a JSON object through Moshi, using the
 * short claim keys. fromJson maps each key to an index through options and decodes its value with
 * one of four delegate adapters. A bit mask records which of the two defaulted claims were seen.
 * If both were seen, fromJson calls the primary constructor; otherwise it calls the Kotlin
 * default-argument constructor, found by reflection and cached in constructorRef.
 */
package com.valtatix.notify.data.jwt.getNotifications

import com.valtatix.notify.common.model.ServerNotification
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GetNotificationsResponseJwtClaimJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GetNotificationsResponseJwtClaim>() {
  /**
   * Each key's position here is the index selectName returns, so the order must match the branch
   * numbers in fromJson; for example, "act" is 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("iss", "sub", "aud", "iat", "exp",
      "act", "mjv", "nfs", "mre")

  /**
   * One adapter serves all five String claims: issuer, subject, audience, action and version.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "issuer")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "issuedAt")

  private val listOfServerNotificationAdapter: JsonAdapter<List<ServerNotification>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ServerNotification::class.java),
      emptySet(), "notifications")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "hasMore")

  @Volatile
  private var constructorRef: Constructor<GetNotificationsResponseJwtClaim>? = null

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("GetNotificationsResponseJwtClaim").append(')')
    }

  override fun fromJson(reader: JsonReader): GetNotificationsResponseJwtClaim {
    var issuer: String? = null
    var subject: String? = null
    var audience: String? = null
    var issuedAt: Long? = null
    var expiration: Long? = null
    var action: String? = null
    var version: String? = null
    var notifications: List<ServerNotification>? = null
    var hasMore: Boolean? = null
    // Starts with every bit set; bit 5 stands for action and bit 6 for version, matching their
    // parameter positions, and a bit is cleared once that claim has been read.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value. An explicit JSON null for any claim throws
      // unexpectedNull right away, while an absent claim is only detected after the loop.
      when (reader.selectName(options)) {
        0 -> {
          issuer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issuer", "iss",
              reader)
        }
        1 -> {
          subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject", "sub",
              reader)
        }
        2 -> {
          audience = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("audience", "aud",
              reader)
        }
        3 -> {
          issuedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("issuedAt", "iat",
              reader)
        }
        4 -> {
          expiration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiration", "exp",
              reader)
        }
        5 -> {
          action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "act",
              reader)
          // Clears bit 5 (0x20): -1 becomes 0xffffffdf when action is the first defaulted claim
          // seen.
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "mjv",
              reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          notifications = listOfServerNotificationAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("notifications", "nfs", reader)
        }
        8 -> {
          hasMore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasMore", "mre",
              reader)
        }
        -1 -> {
          // Keys outside options are skipped, name and value, so extra claims do not cause an
          // error.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both defaulted fields (action, version) were present, so the primary constructor can be used
    if (mask == 0xffffff9f.toInt()) {
      // Both !! operators hold here because a mask bit is cleared only after a non-null read; any
      // other absent claim throws missingProperty.
      return GetNotificationsResponseJwtClaim(
        issuer = issuer ?: throw Util.missingProperty("issuer", "iss", reader),
        subject = subject ?: throw Util.missingProperty("subject", "sub", reader),
        audience = audience ?: throw Util.missingProperty("audience", "aud", reader),
        issuedAt = issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
        expiration = expiration ?: throw Util.missingProperty("expiration", "exp", reader),
        action = action!!,
        version = version!!,
        notifications = notifications ?: throw Util.missingProperty("notifications", "nfs", reader),
        hasMore = hasMore ?: throw Util.missingProperty("hasMore", "mre", reader)
      )
    } else {
      // Reached when action or version is absent. Example: if only act is present, mask is
      // 0xffffffdf; its set bit 6 makes the constructor substitute the default "1" for version and
      // ignore the null version passed in.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GetNotificationsResponseJwtClaim> =
          this.constructorRef ?:
          GetNotificationsResponseJwtClaim::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType, String::class.java, String::class.java, List::class.java,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
      // Arguments follow the declared parameter order, then the mask, then null for the trailing
      // DefaultConstructorMarker parameter.
      return localConstructor.newInstance(
        issuer ?: throw Util.missingProperty("issuer", "iss", reader),
        subject ?: throw Util.missingProperty("subject", "sub", reader),
        audience ?: throw Util.missingProperty("audience", "aud", reader),
        issuedAt ?: throw Util.missingProperty("issuedAt", "iat", reader),
        expiration ?: throw Util.missingProperty("expiration", "exp", reader),
        action,
        version,
        notifications ?: throw Util.missingProperty("notifications", "nfs", reader),
        hasMore ?: throw Util.missingProperty("hasMore", "mre", reader),
        mask,
        null
      )
    }
  }

  /**
   * Writes all nine claims in a fixed order, including action and version, so a value decoded with
   * defaults is written back with explicit "act" and "mjv" keys.
   */
  override fun toJson(writer: JsonWriter, value: GetNotificationsResponseJwtClaim?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("iss")
    stringAdapter.toJson(writer, value.issuer)
    writer.name("sub")
    stringAdapter.toJson(writer, value.subject)
    writer.name("aud")
    stringAdapter.toJson(writer, value.audience)
    writer.name("iat")
    longAdapter.toJson(writer, value.issuedAt)
    writer.name("exp")
    longAdapter.toJson(writer, value.expiration)
    writer.name("act")
    stringAdapter.toJson(writer, value.action)
    writer.name("mjv")
    stringAdapter.toJson(writer, value.version)
    writer.name("nfs")
    listOfServerNotificationAdapter.toJson(writer, value.notifications)
    writer.name("mre")
    booleanAdapter.toJson(writer, value.hasMore)
    writer.endObject()
  }
}
