/*
 * Holds two nullable share strings: a short link and a mini-program one.
 */
package com.lorvelia.market.model

class QueryShareLinksModel {

    var shortLinkStr: String? = null

    var miniProGramStr: String? = null

}
