/*
 * Converts a JSON object with string members kty, crv and x to and from PublicKeyJwkDTO. fromJson
 * holds each member in a nullable local while it walks the object, and it builds the DTO only
 * after the object is closed, so missing members are found at the end. toJson writes the three
 * members in a fixed order through the same string adapter.
 */
package com.valtatix.notify.data.wellknown.did

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PublicKeyJwkDTOJsonAdapter(moshi: Moshi) : JsonAdapter<PublicKeyJwkDTO>() {
  /**
   * selectName returns 0, 1 or 2 for kty, crv and x in this order, which the when branches below
   * rely on, so reordering these names means renumbering them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("kty", "crv", "x")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "kty")

  /**
   * The capacity 37 is the exact result length: a 21-character prefix, the 15-character type name
   * and one closing parenthesis.
   */
  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PublicKeyJwkDTO").append(')') }

  public override fun fromJson(reader: JsonReader): PublicKeyJwkDTO {
    var kty: String? = null
    var crv: String? = null
    var x: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a known key fails at once, while a repeated key is simply read again and
        // its last value wins.
        0 -> kty = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kty", "kty",
            reader)
        1 -> crv = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("crv", "crv",
            reader)
        2 -> x = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any local still null here was never present, and the first one in kty, crv, x order raises
    // missingProperty.
    return PublicKeyJwkDTO(
        kty = kty ?: throw Util.missingProperty("kty", "kty", reader),
        crv = crv ?: throw Util.missingProperty("crv", "crv", reader),
        x = x ?: throw Util.missingProperty("x", "x", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PublicKeyJwkDTO?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("kty")
    stringAdapter.toJson(writer, value_.kty)
    writer.name("crv")
    stringAdapter.toJson(writer, value_.crv)
    writer.name("x")
    stringAdapter.toJson(writer, value_.x)
    writer.endObject()
  }
}
