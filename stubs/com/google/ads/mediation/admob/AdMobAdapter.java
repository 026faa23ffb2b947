// Stand-in for the ad network's adapter class, which only keys the extras of a request here.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
