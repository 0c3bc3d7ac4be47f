/*
 * Carries a show flag, a title, confirm and cancel texts, a prompt and a list of title-and-content
 * entries.
 */
package com.lorvelia.market.model

import java.io.Serializable

class CheckUpdateAddressModel : Serializable {
    var showStatus: Boolean = false
    var title: String? = null
    var textList: List<AddressBean>? = null
    var confirmText: String? = null
    var cancelText: String? = null
    var prompt: String? = null

    /**
     * Also Serializable, so the outer object can serialize with a filled list.
     */
    class AddressBean : Serializable{
        var title: String? = null
        var content: String? = null
    }
}
