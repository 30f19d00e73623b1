package com.weldaza.fma.stubs

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

class StubServerTest {
    private val server = StubServer.start()
    private val http = HttpClient.newHttpClient()
    private var lastStatus = 0

    @After
    fun stop() = server.stop()

    private fun call(method: String, path: String, body: String = ""): JsonObject {
        val request = HttpRequest.newBuilder(URI("${server.url}/consumer-platform$path"))
            .method(method, HttpRequest.BodyPublishers.ofString(body)).header("Content-Type", "application/json").build()
        val response = http.send(request, HttpResponse.BodyHandlers.ofString())
        lastStatus = response.statusCode()
        return State.json.parseToJsonElement(response.body()).jsonObject
    }

    private fun newCartWith(vararg items: String): String {
        val id = call("POST", "/carts", """{"locationStandardId":"location-1"}""")["id"]!!.jsonPrimitive.content
        items.forEach { call("POST", "/carts/$id/items", it) }
        return id
    }

    private fun JsonObject.total(name: String) = this["totals"]!!.jsonObject[name]!!.jsonPrimitive.double

    @Test
    fun addingAnItemChangesTheCartAndItsTotals() {
        val id = newCartWith()
        val cart = call("POST", "/carts/$id/items", """{"catalogItemStandardId":"pricing-1","quantity":2}""")
        assertEquals(1, cart["items"]!!.jsonArray.size)
        assertEquals(40.0, cart.total("subtotal"), 0.001)
        assertEquals(40.0, cart.total("balanceDue"), 0.001)
    }

    @Test
    fun aPromoCodeLowersTheTotalAndAWrongOneIsRefused() {
        val id = newCartWith("""{"catalogItemStandardId":"pricing-3","quantity":1}""")
        val wrong = call("POST", "/carts/$id/discounts", """{"code":"NOPE"}""")
        assertEquals(400, lastStatus)
        assertEquals("InvalidCartDiscount", wrong["code"]!!.jsonPrimitive.content)
        assertEquals(150.0, wrong["cart"]!!.jsonObject.total("total"), 0.001)
        val cart = call("POST", "/carts/$id/discounts", """{"code":"save10"}""")
        assertEquals(15.0, cart.total("promotionDiscount"), 0.001)
        assertEquals(135.0, cart.total("total"), 0.001)
    }

    @Test
    fun bookingAClassTakesASpotAndAddsAVisitAndCancellingGivesItBack() {
        val id = newCartWith("""{"classInstanceStandardId":"class-101","spotNumber":2,"waitlist":false}""",
            """{"catalogItemStandardId":"pricing-1","quantity":1}""")
        call("POST", "/carts/$id/giftCards", """{"giftCardNumber":"GC-1000"}""")
        val done = call("POST", "/carts/$id/checkout")
        assertEquals("ProcessingComplete", done["status"]!!.jsonPrimitive.content)
        val visitId = done["bookingResults"]!!.jsonArray[0].jsonObject["visitId"]!!.jsonPrimitive.int
        val yoga = server.state.classInstance("class-101")
        val client = server.state.cartClient()
        assertEquals(2, yoga.booked)
        assertEquals(listOf("1", "2"), yoga.takenSpots)
        assertEquals("Booked", client.visits.single { it.id == visitId }.status)

        server.state.cancelVisit(client, visitId)
        assertEquals(1, yoga.booked)
        assertEquals(listOf("1"), yoga.takenSpots)
    }

    @Test
    fun aMissingIdAnswers404WithTheErrorBody() {
        val error = call("GET", "/carts/cart-404")
        assertEquals(404, lastStatus)
        assertEquals("CartNotFound", error["code"]!!.jsonPrimitive.content)
    }
}
