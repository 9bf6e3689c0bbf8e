package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.math.BigDecimal

/**
 * v1/pay... and v1/prop/{id}/cleaning...: the product catalogue, cleaning orders with their payment
 * page, cancellation with refund, saved cards and order history. No payment is taken here: an order
 * stays unpaid (REQUEST) until a test's own call pays it ([BackendStandIn.payOrder]).
 */
class CleaningRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.get("v1/pay/prod/prod-info2") { c -> signedIn(c) { _ -> products(c) } }
        r.get("v1/prop/{id}/cleaning-order-page") { c -> ownProperty(c, "id") { uid, id -> orderPage(c, uid, id) } }
        r.get("v1/prop/{id}/cleaning/history") { c -> ownProperty(c, "id") { _, id -> history(c, id) } }
        r.delete("v1/prop/{id}/cleaning") { c -> ownProperty(c, "id") { _, id -> cancel(c, id) } }
        r.get("v1/pay/one-click") { c -> signedIn(c) { uid -> Reply.list(store.extra.cards[uid] ?: emptyList<JsonObject>()) } }
        r.post("v1/pay/one-click") { c -> signedIn(c) { uid -> payOneClick(c, uid) } }
        r.get("v1/pay/paylink") { c -> signedIn(c) { uid -> payLink(c, uid) } }
        r.get("v1/pay/order/his") { c -> signedIn(c) { uid -> orderHistory(c, uid) } }
        // the app asks for a refund without its tokens: the order names its buyer
        r.post("v1/pay/order/refund") { c -> refund(c) }
        r.post("v1/test/debug-log") { c -> debugLog(c) }
    }

    private fun products(c: Call): Reply {
        val category = c.query["category"]
        return Reply.list(store.extra.products.filter { category.isNullOrEmpty() || it.str("category") == category }.map { it.deepCopy() })
    }

    private fun product(code: String): JsonObject? = store.extra.products.firstOrNull { it.str("prodCode") == code }

    /** The codes and quantities of a ';'-separated request, or null when one is unknown or out of range. */
    private fun lines(prod: String?, qty: String?): List<Pair<JsonObject, Int>>? {
        val codes = prod?.split(';')?.filter { it.isNotBlank() } ?: return null
        val counts = qty?.split(';')?.filter { it.isNotBlank() }?.map { it.toIntOrNull() ?: return null } ?: return null
        if (codes.isEmpty() || codes.size != counts.size) return null
        return codes.zip(counts).map { (code, n) ->
            val p = product(code) ?: return null
            if (n < p.get("minQty").asInt || (p.get("maxQty").asInt > 0 && n > p.get("maxQty").asInt)) return null
            p to n
        }
    }

    private fun total(lines: List<Pair<JsonObject, Int>>): BigDecimal =
        lines.fold(BigDecimal.ZERO) { sum, (p, n) -> sum + BigDecimal.valueOf(p.get("price").asLong * n) }

    /** A cleaning order is made, unpaid, and its payment page answered; complete-url names the page shown once paid. */
    private fun orderPage(c: Call, uid: String, propId: String): Reply {
        val time = c.query["clean-time"]?.toLongOrNull() ?: return Reply.code(Codes.PARAMETER_ERROR)
        val lines = lines(c.query["prod"], c.query["qty"]) ?: return Reply.code(Codes.PARAMETER_ERROR)
        val main = lines.first().first
        val id = store.newId("clean-")
        store.extra.cleanings[id] = jsonOf(
            "cleanId" to id, "propId" to propId, "orderTime" to store.now().toString(), "cleaningTime" to time,
            "price" to total(lines), "currencySymbol" to (main.str("currency") ?: ""), "cleaningName" to main.str("name"),
            "cleaningDesc" to (main.str("desc1") ?: ""), "otherProd" to lines.drop(1).map { it.first.str("name") ?: "" },
            "status" to 0, "receiptUrl" to "", "refundedPrice" to 0, "cancelFee" to 0, "userId" to uid,
            "products" to JsonArray().apply { lines.forEach { (p, n) -> add(jsonOf("code" to p.str("prodCode"), "qty" to n)) } }
        )
        val rows = lines.joinToString("") { (p, n) -> "<tr><td>${p.str("name")}</td><td>$n</td></tr>" }
        val html = "<html><body><h1>${main.str("name")}</h1><table>$rows</table>" +
            "<p>${total(lines)} ${main.str("currency") ?: ""}</p><p id=\"order\">$id</p></body></html>"
        return Reply.page(html, mapOf("complete-url" to "${BaseUrl.value}v1/pay/complete/$id"))
    }

    private fun history(c: Call, propId: String): Reply {
        val statuses = c.query["status"]?.split(';')?.mapNotNull { it.trim().toIntOrNull() }?.toSet().orEmpty()
        val offset = c.query["offset"]?.toIntOrNull() ?: 0
        val limit = c.query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        val items = store.extra.cleanings.values
            .filter { it.str("propId") == propId && (statuses.isEmpty() || it.get("status").asInt in statuses) }
            .sortedByDescending { it.get("cleaningTime").asLong }
        return Reply.list(items.drop(offset).take(limit).map { answer(it) })
    }

    /** A paid cleaning more than a day ahead is refunded in full; later, the first product's cancelFee is kept. */
    private fun cancel(c: Call, propId: String): Reply {
        val order = store.extra.cleanings[c.str("cleanId") ?: ""]
        if (order == null || order.str("propId") != propId) return Reply.code(Codes.NOT_FOUND)
        if (order.get("status").asInt !in setOf(0, 10)) return Reply.code(Codes.NOT_ALLOWED)
        val price = order.get("price").asBigDecimal
        val fee = if (order.get("status").asInt == 10 && order.get("cleaningTime").asLong - store.now() < 86400) price else BigDecimal.ZERO
        order.addProperty("cancelFee", fee)
        order.addProperty("refundedPrice", if (order.get("status").asInt == 10) price - fee else BigDecimal.ZERO)
        order.addProperty("status", 1)
        return Reply.one(Reply.result(Codes.SUCCESS))
    }

    private fun payOneClick(c: Call, uid: String): Reply {
        val orderId = c.str("orderId") ?: return Reply.code(Codes.PARAMETER_ERROR)
        val order = store.extra.orders[orderId]
        if (order == null || order.str("userId") != uid) return Reply.code(Codes.NOT_FOUND)
        // paying in one click takes a card the user saved with the payment service
        if (store.extra.cards[uid].isNullOrEmpty()) return Reply.code(Codes.NOT_ALLOWED)
        order.addProperty("paymentStatus", 10)
        return Reply.ok()
    }

    /** A link to the payment page of an order for the products: the order is made, unpaid. */
    private fun payLink(c: Call, uid: String): Reply {
        if ((c.query["userid"] ?: uid) != uid) return Reply(200, JsonPrimitive(""))
        val lines = lines(c.query["prod"], c.query["qty"]) ?: return Reply(200, JsonPrimitive(""))
        val id = newOrder(uid, lines)
        return Reply(200, JsonPrimitive("${BaseUrl.value}v1/pay/page/$id"))
    }

    private fun newOrder(uid: String, lines: List<Pair<JsonObject, Int>>): String {
        val id = store.newId("order-")
        store.extra.orders[id] = jsonOf(
            "orderId" to id, "orderTime" to store.now(), "paymentStatus" to 0, "price" to total(lines),
            "currency" to lines.first().first.str("currency"), "receiptUrl" to "", "userId" to uid,
            "category" to lines.first().first.str("category"),
            "productList" to JsonArray().apply {
                lines.forEachIndexed { i, (p, n) ->
                    add(jsonOf("code" to p.str("prodCode"), "name" to p.str("name"), "desc1" to p.str("desc1"),
                        "desc2" to p.str("desc2"), "desc3" to p.str("desc3"), "qty" to n,
                        "price" to BigDecimal.valueOf(p.get("price").asLong * n), "leadingProduct" to (i == 0)))
                }
            }
        )
        return id
    }

    private fun orderHistory(c: Call, uid: String): Reply {
        if ((c.query["userid"] ?: uid) != uid) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        val category = c.query["category"]
        val offset = c.query["offset"]?.toIntOrNull() ?: 0
        val limit = c.query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        val items = store.extra.orders.values
            .filter { it.str("userId") == uid && (category.isNullOrEmpty() || it.str("category") == category) }
            .sortedByDescending { it.get("orderTime").asLong }
        return Reply.list(items.drop(offset).take(limit).map { it.deepCopy().apply { remove("userId"); remove("category") } })
    }

    private fun refund(c: Call): Reply {
        store.extra.tokensSeen.add(c.path to (c.header("accessToken") ?: ""))
        val order = store.extra.orders[c.str("orderId") ?: ""] ?: return Reply.code(Codes.NOT_FOUND)
        if (order.get("paymentStatus").asInt != 10) return Reply.code(Codes.NOT_ALLOWED)
        order.addProperty("paymentStatus", 1)
        return Reply.ok()
    }

    private fun debugLog(c: Call): Reply {
        val logs = c.body?.getAsJsonArray("logList") ?: return Reply.code(Codes.PARAMETER_ERROR)
        logs.forEach { store.extra.debugLogs.add(jsonOf("log" to it, "time" to store.now())) }
        return Reply.ok()
    }

    private fun answer(order: JsonObject): JsonObject =
        order.deepCopy().apply { remove("userId"); remove("products") }
}

/** The stand-in's own address, as the app reaches it. */
object BaseUrl {
    val value: String get() = "http://127.0.0.1:${Integer.getInteger("standin.port", 8765)}/"
}

/** A product the shop sells (price in the currency's smallest unit). */
fun BackendStandIn.addProduct(
    prodCode: String, name: String, category: String, price: Long, currency: String = "KRW", minQty: Int = 0, maxQty: Int = 0,
    desc1: String? = null
): JsonObject = synchronized(store) {
    val p = jsonOf(
        "minQty" to minQty, "maxQty" to maxQty, "subsContractMonth" to 0, "desc1" to desc1, "desc2" to null, "desc3" to null,
        "price" to price, "currency" to currency, "prodCode" to prodCode, "name" to name, "category" to category,
        "image" to null, "imageUrl" to null
    )
    store.extra.products.add(p)
    p.deepCopy()
}

/** The payment service reports an order (cleaning or shop) as paid. */
fun BackendStandIn.payOrder(id: String) = synchronized(store) {
    store.extra.cleanings[id]?.addProperty("status", 10)
    store.extra.orders[id]?.addProperty("paymentStatus", 10)
}

/** The user saved a card with the payment service, so one-click payments go through. */
fun BackendStandIn.saveCard(uid: String, cardNo: String, cardName: String) = synchronized(store) {
    store.extra.cards.getOrPut(uid) { ArrayList() }.add(jsonOf("orderId" to null, "cardNo" to cardNo, "cardName" to cardName))
}
