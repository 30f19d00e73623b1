/*
 * Converts ClientRanksResponse to and from a JSON object with the keys clientRanks and pagingInfo.
 * Each value goes through a nested adapter obtained from the Moshi instance at construction.
 * Reading matches names against a prebuilt options table, skips unknown keys, and leaves a
 * property null when its key is absent. Writing always emits both keys and rejects a null
 * response.
 */
package com.galrelor.fitmetrix.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class ClientRanksResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ClientRanksResponse>() {
  /**
   * Index order must match the branches in fromJson: 0 is clientRanks and 1 is pagingInfo.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("clientRanks", "pagingInfo")

  /**
   * Built from a parameterized List<ClientRank> type so that the element type reaches Moshi.
   */
  private val listOfClientRankAdapter: JsonAdapter<List<ClientRank>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ClientRank::class.java),
      emptySet(), "clientRanks")

  private val pagingInfoAdapter: JsonAdapter<PagingInfo> = moshi.adapter(PagingInfo::class.java,
      emptySet(), "pagingInfo")

  /**
   * Capacity 41 is the exact length of the text: 21 characters of prefix, 19 for the class name
   * and one closing parenthesis.
   */
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ClientRanksResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ClientRanksResponse {
    var clientRanks: List<ClientRank>? = null
    var pagingInfo: PagingInfo? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> clientRanks = listOfClientRankAdapter.fromJson(reader)
        1 -> pagingInfo = pagingInfoAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Nothing here is checked for null, so a missing key yields a null property rather than an
    // error.
    return ClientRanksResponse(
        clientRanks = clientRanks,
        pagingInfo = pagingInfo
    )
  }

  public override fun toJson(writer: JsonWriter, value: ClientRanksResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // A null property is passed on unchanged, and the nested adapter decides how to write it.
    writer.name("clientRanks")
    listOfClientRankAdapter.toJson(writer, value.clientRanks)
    writer.name("pagingInfo")
    pagingInfoAdapter.toJson(writer, value.pagingInfo)
    writer.endObject()
  }
}
