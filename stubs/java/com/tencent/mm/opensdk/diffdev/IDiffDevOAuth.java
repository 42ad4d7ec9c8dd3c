// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.diffdev.IDiffDevOAuth (QR sign-in), with the
// members the app calls.
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {

    boolean auth(String appId, String scope, String nonceStr, String timeStamp, String signature,
                 OAuthListener listener);

    void addListener(OAuthListener listener);

    void stopAuth();

    void removeAllListeners();
}
