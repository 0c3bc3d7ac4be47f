package com.lorvelia.market.model

/**
 * A named value shown for a customer ("name：value").
 */
class Label {
    var name: String? = null
    var value: String? = null
}
