/*
 * Returns null for any argument it receives, ignoring the index.
 */
package com.lorvilia.game.ui.campaigns

private object CampaignDetailWinnersNullKey : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
