/* Stand-in for the Tapsell Plus SDK (see ir.tapsell.plus.TapsellPlus). */
package ir.tapsell.plus.model;

public class AdNetworks {
}
