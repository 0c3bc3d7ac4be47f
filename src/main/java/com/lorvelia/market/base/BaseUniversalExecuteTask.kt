/*
 * An abstract Runnable that adds no members, so each subclass supplies its own run().
 */
package com.lorvelia.market.base

abstract class BaseUniversalExecuteTask : Runnable {
}
