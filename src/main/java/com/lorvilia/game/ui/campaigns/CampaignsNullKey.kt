/*
 * Constant function: every call yields null, whatever index is passed.
 */
package com.lorvilia.game.ui.campaigns

private object CampaignsNullKey : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
