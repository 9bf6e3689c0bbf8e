// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: the backend's payment and cleaning-order paths.
package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

/**
 * v1/pay...: the product catalogue, orders paid on the backend's payment page, one-click payment with a
 * saved card, order history and refunds. Cleaning orders (v1/prop/{id}/cleaning...) are orders too.
 */
class PaymentRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.get("v1/pay/prod/prod-info2") { c -> signedIn(c) { _ -> products(c) } }
        r.get("v1/pay/paylink") { c -> user(c) { uid -> payLink(c, uid) } }
        // the payment pages live on the backend's public host, which the app's payment screen watches
        r.get("api.service.example/v1/pay/page/{orderId}") { c -> page(c) }
        r.get("api.service.example/v1/pay/page/{orderId}/complete") { c -> complete(c) }
        r.get("v1/pay/one-click") { c -> user(c) { uid -> savedCards(uid) } }
        r.post("v1/pay/one-click") { c -> user(c) { uid -> oneClick(c, uid) } }
        r.get("v1/pay/order/his") { c -> user(c) { uid -> history(c, uid) } }
        r.post("v1/pay/order/refund") { c -> user(c) { uid -> refund(c, uid) } }
        r.get("v1/prop/{id}/cleaning-order-page") { c -> ownProperty(c, "id") { uid, id -> cleaningOrder(c, uid, id) } }
        r.delete("v1/prop/{id}/cleaning") { c -> ownProperty(c, "id") { _, id -> cancelCleaning(c, id) } }
        r.get("v1/prop/{id}/cleaning/history") { c -> ownProperty(c, "id") { _, id -> cleaningHistory(c, id) } }
        r.post("v1/test/debug-log") { c -> debugLog(c) }
    }

    private fun products(c: Call): Reply {
        val category = c.query["category"]
        if (category.isNullOrEmpty()) return Reply.list(emptyList(), Codes.PARAMETER_ERROR)
        return Reply.list(store.products.filter { it.str("category1") == category })
    }

    private fun product(code: String): JsonObject? = store.products.firstOrNull { it.str("prodCode") == code }

    /** A new order of the products with their quantities; null when a code is unknown or a quantity out of range. */
    private fun newOrder(uid: String, propId: String?, codes: List<String>, qtys: List<Int>): JsonObject? {
        if (codes.isEmpty() || codes.size != qtys.size) return null
        val lines = JsonArray()
        var total = BigDecimal.ZERO
        var currency = ""
        var category = ""
        for ((i, code) in codes.withIndex()) {
            val p = product(code) ?: return null
            val qty = qtys[i]
            if (qty < p.get("minQty").asInt.coerceAtLeast(1) || qty > p.get("maxQty").asInt.coerceAtLeast(1)) return null
            val price = p.get("price").asBigDecimal
            total += price.multiply(BigDecimal(qty))
            currency = p.str("currency") ?: ""
            if (i == 0) category = p.str("category1") ?: ""
            lines.add(jsonOf(
                "code" to code, "name" to p.str("name"), "desc1" to p.str("desc1"), "desc2" to p.str("desc2"),
                "desc3" to p.str("desc3"), "qty" to qty, "price" to price, "leadingProduct" to (i == 0)
            ))
        }
        val id = store.newId("order-")
        val order = jsonOf(
            "orderId" to id, "orderTime" to store.now(), "paymentStatus" to REQUEST, "price" to total,
            "currency" to currency, "receiptUrl" to "", "productList" to lines,
            "userId" to uid, "propId" to propId, "category" to category, "refundedPrice" to BigDecimal.ZERO,
            "cancelFee" to BigDecimal.ZERO
        )
        store.orders[id] = order
        return order
    }

    private fun payLink(c: Call, uid: String): Reply {
        if ((c.query["userid"] ?: uid) != uid) return Reply.code(Codes.NOT_ACCESSIBLE)
        val qty = c.query["qty"]?.toIntOrNull() ?: return Reply.status(400, Codes.PARAMETER_ERROR)
        val order = newOrder(uid, null, listOf(c.query["prod"] ?: ""), listOf(qty)) ?: return Reply.status(400, Codes.PARAMETER_ERROR)
        return Reply.value(PAY_HOST + "v1/pay/page/" + order.str("orderId"))
    }

    /** The payment page of an order: its lines, total and a card form that completes the payment. */
    private fun pageHtml(order: JsonObject, extra: String = ""): String {
        val id = order.str("orderId")
        val lines = order.getAsJsonArray("productList").joinToString("") {
            val o = it.asJsonObject
            "<tr><td>${esc(o.str("name"))}</td><td>${o.get("qty").asInt}</td><td>${o.get("price").asBigDecimal}</td></tr>"
        }
        return "<html><body><h1>Order $id</h1>$extra<table>$lines</table>" +
            "<p>Total: ${order.get("price").asBigDecimal} ${esc(order.str("currency"))}</p>" +
            "<form method=\"get\" action=\"${PAY_HOST}v1/pay/page/$id/complete\">" +
            "<input name=\"cardNo\"/><input name=\"cardName\"/><button type=\"submit\">Pay</button></form></body></html>"
    }

    private fun page(c: Call): Reply {
        val order = store.orders[c.param("orderId")] ?: return Reply.status(404, Codes.NOT_FOUND)
        return Reply.page(pageHtml(order), mapOf("complete-url" to completeUrl(order)))
    }

    private fun completeUrl(order: JsonObject) = PAY_HOST + "v1/pay/page/" + order.str("orderId") + "/complete"

    /** The card form was sent: the order is paid and the card kept (masked) for one-click payment. */
    private fun complete(c: Call): Reply {
        val order = store.orders[c.param("orderId")] ?: return Reply.status(404, Codes.NOT_FOUND)
        val cardNo = c.query["cardNo"]?.filter { it.isDigit() } ?: ""
        if (cardNo.length < 12) return Reply.page("<html><body><p>Card number missing</p></body></html>")
        if (order.get("paymentStatus").asInt == REQUEST) {
            order.addProperty("paymentStatus", PAID)
            order.addProperty("receiptUrl", PAY_HOST + "v1/pay/page/" + order.str("orderId"))
            store.savedCards[order.str("userId")!!] = jsonOf(
                "orderId" to order.str("orderId"), "cardNo" to "**** " + cardNo.takeLast(4), "cardName" to (c.query["cardName"] ?: "")
            )
        }
        return Reply.page("<html><body><p>Payment complete: ${order.str("orderId")}</p></body></html>")
    }

    private fun savedCards(uid: String): Reply = Reply.list(listOfNotNull(store.savedCards[uid]))

    private fun oneClick(c: Call, uid: String): Reply {
        val card = store.savedCards[uid]
        if (card == null || card.str("orderId") != c.str("orderId")) return Reply.code(Codes.NOT_FOUND)
        val codes = c.body!!.getAsJsonArray("prodCodeList")?.map { it.asString } ?: emptyList()
        val qtys = c.body.getAsJsonArray("qtyList")?.map { it.asInt } ?: emptyList()
        val order = newOrder(uid, null, codes, qtys) ?: return Reply.code(Codes.PARAMETER_ERROR)
        if (c.str("currency") != null && c.str("currency") != order.str("currency")) {
            store.orders.remove(order.str("orderId"))
            return Reply.code(Codes.PARAMETER_ERROR)
        }
        order.addProperty("paymentStatus", PAID)
        return Reply.ok()
    }

    private fun page(list: List<JsonObject>, c: Call): List<JsonObject> {
        val offset = c.query["offset"]?.toIntOrNull() ?: 0
        val limit = c.query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        return list.drop(offset.coerceAtLeast(0)).take(limit.coerceAtLeast(0))
    }

    private fun history(c: Call, uid: String): Reply {
        if ((c.query["userid"] ?: uid) != uid) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        val category = c.query["category"]
        val propId = c.query["propid"]
        val orders = store.orders.values
            .filter { it.str("userId") == uid && (category == null || it.str("category") == category) && (propId == null || it.str("propId") == propId) }
            .sortedByDescending { it.get("orderTime").asLong }
            .map { o -> JsonObject().apply { HISTORY_FIELDS.forEach { f -> add(f, o.get(f)) } } }
        return Reply.list(page(orders, c))
    }

    private fun refund(c: Call, uid: String): Reply {
        val order = store.orders[c.str("orderId") ?: ""]
        if (order == null || order.str("userId") != uid) return Reply.code(Codes.NOT_FOUND)
        if (order.get("paymentStatus").asInt != PAID) return Reply.code(Codes.NOT_ALLOWED)
        order.addProperty("paymentStatus", REFUNDED)
        order.add("refundedPrice", order.get("price"))
        order.addProperty("refundReason", c.str("reason") ?: "")
        return Reply.ok()
    }

    /** A cleaning order for the property: the payment page, whose complete-url header tells when it is paid. */
    private fun cleaningOrder(c: Call, uid: String, propId: String): Reply {
        val time = c.query["clean-time"]?.toLongOrNull() ?: return Reply.status(400, Codes.PARAMETER_ERROR)
        if (time <= store.now()) return Reply.status(400, Codes.PARAMETER_ERROR)
        var codes = (c.query["prod"] ?: "").split(';', ',').filter { it.isNotEmpty() }
        var qtys = (c.query["qty"] ?: "").split(';', ',').filter { it.isNotEmpty() }.map { it.toIntOrNull() ?: -1 }
        // the app sends the codes in no set order: the cleaning itself (category CLN) leads the order, extras follow
        val lead = codes.indexOfFirst { product(it)?.str("category1") == "CLN" }
        if (lead > 0 && qtys.size == codes.size) {
            codes = listOf(codes[lead]) + codes.filterIndexed { i, _ -> i != lead }
            qtys = listOf(qtys[lead]) + qtys.filterIndexed { i, _ -> i != lead }
        }
        val order = newOrder(uid, propId, codes, qtys) ?: return Reply.status(400, Codes.PARAMETER_ERROR)
        order.addProperty("cleaningTime", time)
        return Reply.page(pageHtml(order, "<p>Cleaning on $time</p>"), mapOf("complete-url" to completeUrl(order)))
    }

    /** The fee a cancel would keep now: within a day of a paid cleaning, 20 % of its price. */
    private fun cancelFee(order: JsonObject): BigDecimal {
        val late = order.get("cleaningTime")?.asLong?.let { it - store.now() < 86400 } ?: false
        return if (order.get("paymentStatus").asInt == PAID && late) order.get("price").asBigDecimal.multiply(BigDecimal("0.2")) else BigDecimal.ZERO
    }

    /** Cancelling a paid cleaning refunds it, less the cancel fee. */
    private fun cancelCleaning(c: Call, propId: String): Reply {
        val order = store.orders[c.str("cleanId") ?: ""]
        if (order == null || order.str("propId") != propId) return Reply.one(Reply.result(Codes.NOT_FOUND), Codes.NOT_FOUND)
        val status = order.get("paymentStatus").asInt
        if (status != PAID && status != REQUEST) return Reply.one(Reply.result(Codes.NOT_ALLOWED), Codes.NOT_ALLOWED)
        val price = order.get("price").asBigDecimal
        val fee = cancelFee(order)
        order.addProperty("paymentStatus", REFUNDED)
        order.add("cancelFee", com.google.gson.JsonPrimitive(fee))
        order.add("refundedPrice", com.google.gson.JsonPrimitive(if (status == PAID) price - fee else BigDecimal.ZERO))
        return Reply.one(Reply.result(Codes.SUCCESS))
    }

    private fun cleaningHistory(c: Call, propId: String): Reply {
        val statuses = (c.query["status"] ?: "").split(';').mapNotNull { it.trim().toIntOrNull() }.toSet()
        val rows = store.orders.values
            .filter { it.str("propId") == propId && it.get("cleaningTime") != null }
            .filter { statuses.isEmpty() || it.get("paymentStatus").asInt in statuses }
            .sortedByDescending { it.get("cleaningTime").asLong }
            .map { o ->
                val lines = o.getAsJsonArray("productList").map { it.asJsonObject }
                jsonOf(
                    "cleanId" to o.str("orderId"), "propId" to propId, "orderTime" to o.get("orderTime").asLong.toString(),
                    "cleaningTime" to o.get("cleaningTime").asLong, "price" to o.get("price").asBigDecimal,
                    "currencySymbol" to symbol(o.str("currency")), "cleaningName" to lines.first().str("name"),
                    "cleaningDesc" to (lines.first().str("desc1") ?: ""), "otherProd" to lines.drop(1).map { com.google.gson.JsonPrimitive(it.str("name")) },
                    "status" to o.get("paymentStatus").asInt, "receiptUrl" to o.str("receiptUrl"),
                    "refundedPrice" to o.get("refundedPrice").asBigDecimal,
                    // a cancelled order's fee as kept; any other's as a cancel would keep it now
                    "cancelFee" to if (o.get("paymentStatus").asInt == REFUNDED) o.get("cancelFee").asBigDecimal else cancelFee(o)
                )
            }
        return Reply.list(page(rows, c))
    }

    private fun debugLog(c: Call): Reply {
        val logs = c.body?.getAsJsonArray("logList") ?: return Reply.code(Codes.PARAMETER_ERROR)
        logs.forEach { store.debugLogs.add(it.asJsonObject) }
        return Reply.ok()
    }

    private fun symbol(currency: String?) = when (currency) {
        "USD" -> "$"
        "KRW" -> "₩"
        "JPY" -> "¥"
        "EUR" -> "€"
        else -> currency ?: ""
    }

    private fun esc(s: String?) = (s ?: "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    companion object {
        // order states (the app's OrderStatus)
        const val REQUEST = 0
        const val REFUNDED = 1
        const val PAID = 10
        const val PAY_HOST = "https://api.service.example/"

        private val HISTORY_FIELDS = listOf("orderId", "orderTime", "paymentStatus", "price", "currency", "receiptUrl", "productList")
    }
}
