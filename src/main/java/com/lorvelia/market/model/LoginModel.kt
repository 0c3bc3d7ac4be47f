/*
 * Holds a login result: the user and tickets as nested string maps.
 */
package com.lorvelia.market.model

class LoginModel {
    var user: UserModel? = null
    var tickets: Map<String, Map<String, String>>? = null
}
