package com.lorvilia.game.data.ads

/** Thrown when a provider can't load or show an ad right now. Callers decide whether
 *  to fail over to another provider or give up. */
class AdUnavailableException(message: String) : Exception(message)
