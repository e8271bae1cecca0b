// Stand-in for the ad SDK's listener (an ad service, not rebuilt).
package com.finder.ij.h;

public interface ADListener {
    void onError(ADError error);
    void onSuccess();
    void onClose();
}
