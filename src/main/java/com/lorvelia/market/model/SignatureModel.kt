package com.lorvelia.market.model

/**
 * OSS PostObject upload signature.
 */
class SignatureModel {
    var accessId: String? = null
    var policy: String? = null
    var signature: String? = null
}
