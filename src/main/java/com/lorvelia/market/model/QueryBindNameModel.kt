/*
 * Holds a contact name plus the itemType that a multi-item list adapter reads.
 */
package com.lorvelia.market.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class QueryBindNameModel(
    val contactName: String? = null,
    override val itemType: Int
) : MultiItemEntity
