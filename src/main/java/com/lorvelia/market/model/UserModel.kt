package com.lorvelia.market.model

/**
 * The signed-in user from the login reply; the ticket is set from the reply's tickets.
 */
class UserModel {
    var id: Int? = null
    var realName: String? = null
    var ticket: String? = null
}
