// Stand-in for the ad SDK core's base of a video plug-in (outside code).
package com.veldaro.sdk.core.base.ad;

public abstract class AdVideo extends AdPlugin {
    protected boolean realIsReady() { return false; }
    protected void realResume() throws Exception { }
    protected void realPause() throws Exception { }
    protected void realDestroy() throws Exception { }

    public boolean isReady() { return realIsReady(); }
    public void resume() throws Exception { realResume(); }
    public void pause() throws Exception { realPause(); }
    public void destroy() throws Exception { realDestroy(); }
}
