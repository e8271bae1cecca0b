// Stand-in for the ad SDK core's base of an interstitial plug-in (outside code).
package com.veldaro.sdk.core.base.ad;

public abstract class AdInterstitial extends AdPlugin {
}
