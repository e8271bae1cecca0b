// Stand-in for the ad SDK core's listener (outside code): the adapter reports each event by code.
package com.veldaro.sdk.core.base.listener;

public interface AdListener {
    void onCallback(int code, String value);
}
