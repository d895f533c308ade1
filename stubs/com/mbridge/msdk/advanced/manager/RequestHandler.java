// Stand-in for the ad SDK's request handler (the SDK is not rebuilt): the manager, the request's
// parameters and the caller's listener of one ad request.
package com.mbridge.msdk.advanced.manager;

public class RequestHandler {
    public AdvancedManager advancedManager;
    public Object requestParams;
    public AdvancedManager.LoadListener listener;
}
