// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: the seller's product catalogue.
package standin.backend

import com.google.gson.JsonArray

/**
 * The seller's product catalogue the stand-in starts with: cleaning services ("CLN", one product per
 * size tier within a service kind; additionalInfo1 is the tier's largest size in pyeong, the largest
 * tier standing for "that size or more") and the extras that can be ordered with them ("CLN-OPT").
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
        // what one unit of each extra holds (shown with the extra as "name qty | ...")
        val elements = mapOf(
            "CLN-OPT-LAUNDRY" to listOf("Bed sheets" to 2, "Towels" to 4),
            "CLN-OPT-FRIDGE" to listOf("Fridge" to 1)
        )
        val bundles = JsonArray().apply {
            extras.forEach { e ->
                val parts = JsonArray().apply { elements.getValue(e.str("prodCode")!!).forEach { (n, q) -> add(jsonOf("name" to n, "qty" to q)) } }
                add(jsonOf("name" to e.str("name"), "prodCode" to e.str("prodCode"), "qty" to 0,
                    "unitPrice" to e.get("price").asDouble, "prodElements" to parts))
            }
        }
        store.products.addAll(listOf(
            product("CLN-STD-10", "CLN", "STANDARD", "Standard cleaning, up to 10 pyeong", 40.0, "10"),
            product("CLN-STD-20", "CLN", "STANDARD", "Standard cleaning, up to 20 pyeong", 60.0, "20"),
            product("CLN-STD-30", "CLN", "STANDARD", "Standard cleaning, up to 30 pyeong", 80.0, "30"),
            product("CLN-DEEP-10", "CLN", "DEEP", "Deep cleaning, up to 10 pyeong", 70.0, "10", bundles = bundles),
            product("CLN-DEEP-20", "CLN", "DEEP", "Deep cleaning, up to 20 pyeong", 100.0, "20", bundles = bundles)
        ))
        store.products.addAll(extras)
    }
}
