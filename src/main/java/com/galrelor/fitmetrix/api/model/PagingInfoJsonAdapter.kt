/*
 * Converts PagingInfo to and from a JSON object with four integer fields, and one Int adapter
 * serves all of them. Reading requires every field. A JSON null raises an unexpected-null error as
 * soon as it is read, and a key never seen raises a missing-property error once the object ends.
 * Unknown keys are skipped, and writing emits all four fields in the same order.
 */
package com.galrelor.fitmetrix.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PagingInfoJsonAdapter(moshi: Moshi) : JsonAdapter<PagingInfo>() {
  /**
   * Positions 0 to 3 map to the branches in fromJson, so reordering this list alone would put
   * values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pageNumber", "pageSize",
      "totalResults", "totalPages")

  /**
   * A single primitive Int adapter is shared by all four fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "pageNumber")

  /**
   * Capacity 32 is the exact text length: 21 prefix characters, 10 for PagingInfo and one
   * parenthesis.
   */
  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("PagingInfo").append(')') }

  public override fun fromJson(reader: JsonReader): PagingInfo {
    // These nullable locals separate "not yet seen" from a read value, which lets the checks after
    // endObject detect missing keys.
    var pageNumber: Int? = null
    var pageSize: Int? = null
    var totalResults: Int? = null
    var totalPages: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, because each branch simply reassigns its
        // field.
        0 -> pageNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNumber",
            "pageNumber", reader)
        1 -> pageSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageSize",
            "pageSize", reader)
        2 -> totalResults = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalResults",
            "totalResults", reader)
        3 -> totalPages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalPages",
            "totalPages", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checks run in the written order, so {"pageNumber":1,"pageSize":20} fails on totalResults
    // first.
    return PagingInfo(
        pageNumber = pageNumber ?: throw Util.missingProperty("pageNumber", "pageNumber", reader),
        pageSize = pageSize ?: throw Util.missingProperty("pageSize", "pageSize", reader),
        totalResults = totalResults ?: throw Util.missingProperty("totalResults", "totalResults",
            reader),
        totalPages = totalPages ?: throw Util.missingProperty("totalPages", "totalPages", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: PagingInfo?) {
    // Only the value itself is checked here, because all four fields are non-null Ints.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pageNumber")
    intAdapter.toJson(writer, value.pageNumber)
    writer.name("pageSize")
    intAdapter.toJson(writer, value.pageSize)
    writer.name("totalResults")
    intAdapter.toJson(writer, value.totalResults)
    writer.name("totalPages")
    intAdapter.toJson(writer, value.totalPages)
    writer.endObject()
  }
}
