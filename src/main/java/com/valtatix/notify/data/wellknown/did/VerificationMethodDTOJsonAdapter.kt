/*
 * Converts a JSON verification method object to and from VerificationMethodDTO, with three string
 * members and a nested publicKeyJwk object. fromJson walks the object once, storing recognised
 * members in nullable locals and skipping unknown names with their values. It then builds the DTO,
 * failing on any member that never appeared. toJson writes all four members in a fixed order, and
 * it hands the nested key to its own adapter in both directions.
 */
package com.valtatix.notify.data.wellknown.did

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class VerificationMethodDTOJsonAdapter(moshi: Moshi) :
    JsonAdapter<VerificationMethodDTO>() {
  /**
   * selectName returns 0 to 3 in this order, matching the when branches in fromJson, and -1 for
   * any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "controller",
      "publicKeyJwk")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * The nested object is read and written by whatever adapter moshi supplies for PublicKeyJwkDTO,
   * so that adapter's rules apply inside it.
   */
  private val publicKeyJwkDTOAdapter: JsonAdapter<PublicKeyJwkDTO> =
      moshi.adapter(PublicKeyJwkDTO::class.java, emptySet(), "publicKeyJwk")

  /**
   * 43 is the exact result length: a 21-character prefix, the 21-character type name and one
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("VerificationMethodDTO").append(')') }

  public override fun fromJson(reader: JsonReader): VerificationMethodDTO {
    var id: String? = null
    var type: String? = null
    var controller: String? = null
    var publicKeyJwk: PublicKeyJwkDTO? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> controller = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("controller",
            "controller", reader)
        3 -> publicKeyJwk = publicKeyJwkDTOAdapter.fromJson(reader) ?: throw
            // A JSON null for any known member throws at once, while a duplicate key keeps its
            // last value.
            Util.unexpectedNull("publicKeyJwk", "publicKeyJwk", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing members are checked in id, type, controller, publicKeyJwk order, and the first one
    // missing is reported.
    return VerificationMethodDTO(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        controller = controller ?: throw Util.missingProperty("controller", "controller", reader),
        publicKeyJwk = publicKeyJwk ?: throw Util.missingProperty("publicKeyJwk", "publicKeyJwk",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: VerificationMethodDTO?) {
    // A null argument is rejected rather than written as JSON null, so callers wanting that must
    // use nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("controller")
    stringAdapter.toJson(writer, value_.controller)
    writer.name("publicKeyJwk")
    publicKeyJwkDTOAdapter.toJson(writer, value_.publicKeyJwk)
    writer.endObject()
  }
}
