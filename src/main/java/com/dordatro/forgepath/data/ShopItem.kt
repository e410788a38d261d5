package com.dordatro.forgepath.data

/** One grocery line with its count and the sources it comes from. */
data class ShopItem(val key: String, val label: String, val count: Int, val from: List<String>)
