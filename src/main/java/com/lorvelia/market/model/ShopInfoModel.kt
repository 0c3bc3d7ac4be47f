/*
 * Holds a single nullable Int flag, which stays null until assigned.
 */
package com.lorvelia.market.model

class ShopInfoModel {
    /**
     * 是否是新客户
     */
    var isNewCustomer: Int? = null
}
