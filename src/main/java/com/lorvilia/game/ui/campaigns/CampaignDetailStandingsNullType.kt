/*
 * Index-taking function that ignores its argument and always returns null.
 */
package com.lorvilia.game.ui.campaigns

private object CampaignDetailStandingsNullType : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
