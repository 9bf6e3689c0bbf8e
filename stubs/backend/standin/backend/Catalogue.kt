// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: the seller's product catalogue.
package standin.backend

import com.google.gson.JsonArray

/**
 * The seller's product catalogue the stand-in starts with: cleaning services ("CLN", one product per
 * room size within a service kind) and the extras that can be ordered with them ("CLN-OPT").
 */
object Catalogue {
    fun fill(store: Store) {
        fun product(code: String, category1: String, category2: String, name: String, price: Double, additional: String = "",
                    maxQty: Int = 1, bundles: JsonArray? = null) = jsonOf(
            "prodCode" to code, "category1" to category1, "category2" to category2, "name" to name, "price" to price,
            "currency" to "USD", "minQty" to 1, "maxQty" to maxQty, "subsContractMonth" to 0, "desc1" to name,
            "desc2" to "", "desc3" to "", "imageUrl" to "", "additionalInfo1" to additional, "bundles" to bundles
        )
        val extras = listOf(
            product("CLN-OPT-LAUNDRY", "CLN-OPT", "LAUNDRY", "Laundry", 15.0, maxQty = 5),
            product("CLN-OPT-FRIDGE", "CLN-OPT", "FRIDGE", "Fridge cleaning", 10.0, maxQty = 2)
        )
        val bundles = JsonArray().apply {
            extras.forEach { e ->
                add(jsonOf("name" to e.str("name"), "prodCode" to e.str("prodCode"), "qty" to 0,
                    "unitPrice" to e.get("price").asDouble, "prodElements" to JsonArray()))
            }
        }
        store.products.addAll(listOf(
            product("CLN-STD-1", "CLN", "STANDARD", "Standard cleaning, 1 room", 40.0, "1"),
            product("CLN-STD-2", "CLN", "STANDARD", "Standard cleaning, 2 rooms", 60.0, "2"),
            product("CLN-STD-3", "CLN", "STANDARD", "Standard cleaning, 3 rooms", 80.0, "3"),
            product("CLN-DEEP-1", "CLN", "DEEP", "Deep cleaning, 1 room", 70.0, "1", bundles = bundles),
            product("CLN-DEEP-2", "CLN", "DEEP", "Deep cleaning, 2 rooms", 100.0, "2", bundles = bundles)
        ))
        store.products.addAll(extras)
    }
}
