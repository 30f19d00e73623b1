/*
 * Checks the consumer-platform client's requests and error mapping against a local JDK HTTP
 * server. The server records each request's method, path and body in seen, and the first value of
 * each header in headers. It then replies with the next status and body from answers, so each test
 * must queue one answer per request before the call that sends it. The client is built directly
 * with fixed tokens, app version and production environment, after the backend URL property is
 * set. Later steps rely on the client keeping the last cart it received.
 */
package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.apiPostModels.AssignItemActionType
import com.lorrenor.consplat.data.enums.GuestType
import com.lorrenor.consplat.networking.util.ApiError
import com.lorrenor.consplat.networking.util.ApiResult
import com.sun.net.httpserver.HttpServer
import com.weldaza.fma.core.data.remote.BackendUrl
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsPlatClientTest {
    /** Requests seen, as "METHOD path body"; answers are taken in order from [answers]. */
    private val seen = mutableListOf<String>()
    /**
     * One map per request, in the same order as seen.
     */
    private val headers = mutableListOf<Map<String, String>>()
    /**
     * Consumed in order. A request with nothing queued makes removeFirst throw inside the handler.
     */
    private val answers = ArrayDeque<Pair<Int, String>>()
    /**
     * Port 0 lets the system pick a free port, which is read back through server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            seen += "${exchange.requestMethod} ${exchange.requestURI.path} " +
                exchange.requestBody.readBytes().decodeToString()
            headers += exchange.requestHeaders.mapValues { it.value.first() }
            val (status, body) = answers.removeFirst()
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            // The body length is sent up front so the client knows where the body ends.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private lateinit var client: ConsPlatClient

    @Before
    fun setUp() {
        // This must be set before the client is built, using the port the server actually got.
        System.setProperty(BackendUrl.PROPERTY, "http://127.0.0.1:${server.address.port}")
        client = ConsPlatClient(createHttpClient("token-1", "refresh-1"), "8.1.1",
            ConsPlatClient.ConsplatEnvironment.PRODUCTION)
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty(BackendUrl.PROPERTY)
    }

    @Test
    fun `creates a cart with the App-Id and token, and a guest item action is sent as actions`() = runBlocking {
        // The unknown "extra" field must be ignored when the cart is decoded.
        answers += 200 to """{"id":"c1","status":"Active","extra":1}"""
        answers += 200 to """{"id":"c1"}"""
        val created = client.createCart("loc-1")
        assertEquals("c1", (created as ApiResult.Success).data.id)
        // This call uses the second queued answer. Only the request it sends is checked, as
        // seen[1].
        client.linkUnlinkItemToGuest("c1", "g1", "i1", AssignItemActionType.ITEM_ASSIGN)
        answers += 200 to """{"id":"c1"}"""
        assertTrue(client.getCart("c1") is ApiResult.Success)
        assertEquals("""POST /consumer-platform/carts {"locationStandardId":"loc-1"}""", seen[0])
        assertEquals("""POST /consumer-platform/carts/c1/guestItems {"actions":[{"cartItemId":"i1","guestId":"g1","action":"Assign"}]}""", seen[1])
        // The header carries the environment and the version given to the client. Only its fixed
        // prefix is compared because more text follows p=.
        assertTrue(headers[0]["App-id"]!!.startsWith("n=bma-production;v=8.1.1;lv=1.1.0;p="))
        assertEquals("Bearer token-1", headers[0]["Authorization"])
    }

    @Test
    fun `error statuses map to their errors and keep the cart they carry`() = runBlocking {
        // Answers are queued in the order the three calls below use them.
        answers += 422 to """{"code":"GiftCardInsufficientFunds"}"""
        answers += 404 to """{"code":"NotFound"}"""
        answers += 400 to """{"code":"InvalidCartDiscount","cart":{"id":"c9"}}"""
        // A 422 and a 404 on adding a gift card each map to their own gift card error.
        assertEquals(ApiResult.Failure(ApiError.GiftCardInsufficientFunds), client.addGiftCard("c1", "123"))
        assertEquals(ApiResult.Failure(ApiError.GiftCardNotFound), client.addGiftCard("c1", "999"))
        val bad = client.addDiscount("c1", "WRONG") as ApiResult.Failure
        // Other error bodies are kept whole, so the server's code can be read back.
        assertEquals("InvalidCartDiscount", (bad.error as ApiError.ApiErrorFailure).apiError.code)
        // A gateway's error page is no error body: a failure, not a throw.
        answers += 502 to "<html>Bad Gateway</html>"
        assertTrue(client.getCart("c1") is ApiResult.Failure)
        // the cart from the error body is the last cart, which the dependents calls work on
        answers += 200 to """{"id":"c9","guests":[{"id":"g7"}]}"""
        answers += 200 to """{"id":"c9","guests":[{"id":"g7","relationshipId":"u2"}]}"""
        answers += 200 to """{"id":"c9"}"""
        // Attaching to a dependent sends three requests, all on cart c9 from the error body. The
        // first adds a guest with an empty body, the second sets the guest's identity and type,
        // and the third assigns the item.
        client.attachCartItemsToUser(AttachItemsToUserRequest("u2", listOf("i5"), GuestType.DEPENDENT))
        // The first four requests are the two gift card calls, the discount call and the gateway
        // call.
        assertEquals(listOf(
            "POST /consumer-platform/carts/c9/guests ",
            """PUT /consumer-platform/carts/c9/guests/g7 {"identity":"u2","guestType":"Dependent"}""",
            """POST /consumer-platform/carts/c9/guestItems {"actions":[{"cartItemId":"i5","guestId":"g7","action":"Assign"}]}"""
        ), seen.drop(4))
    }

    @Test
    fun `dependents calls need a loaded cart`() = runBlocking {
        // With no cart loaded, both calls fail at once and no request is sent.
        assertEquals(ApiResult.Failure(ApiError.CartNotLoaded),
            client.attachCartItemsToUser(AttachItemsToUserRequest("u2", null, GuestType.GUEST)))
        assertEquals(ApiResult.Failure(ApiError.ReassignmentFailure),
            client.reassignAllUsersItems("u1", "u2", GuestType.GUEST))
        // with a cart loaded, the previous user must be one of its guests
        answers += 200 to """{"id":"c1","guests":[{"id":"g1","linkedGuestId":"u9"}]}"""
        client.getCart("c1")
        // No guest links to u1, so reassignment fails with NotFound without a request. The only
        // request seen is the getCart.
        assertEquals(ApiResult.Failure(ApiError.NotFound()), client.reassignAllUsersItems("u1", "u2", GuestType.GUEST))
        assertEquals(1, seen.size)
    }

    @Test
    fun `a failed item move is reported, and nothing to move is no failure`() = runBlocking {
        // Guest g1 links to u1 and holds items i1 and i2, and g2 links to u2.
        answers += 200 to """{"id":"c1","guests":[{"id":"g1","linkedGuestId":"u1"},{"id":"g2","linkedGuestId":"u2"}],
            "guestItems":[{"guestId":"g1","cartItemId":"i1"},{"guestId":"g1","cartItemId":"i2"}]}"""
        client.getCart("c1")
        // One move is refused and one accepted, and the whole reassignment must still report
        // failure.
        answers += 400 to """{"code":"ItemNotAssignable"}"""
        answers += 200 to """{"id":"c1"}"""
        assertTrue(client.reassignAllUsersItems("u1", "u2", GuestType.GUEST) is ApiResult.Failure)
        // u2 is already a guest and no item is given: no call, and the cart stays as it was
        assertEquals("c1", (client.attachCartItemsToUser(
            AttachItemsToUserRequest("u2", emptyList(), GuestType.GUEST)) as ApiResult.Success).data.id)
    }
}
