/*
 * Stand-in for Google's AdMob mediation adapter, which can't be reached here: the class only keys
 * the network extras of an AdRequest.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
