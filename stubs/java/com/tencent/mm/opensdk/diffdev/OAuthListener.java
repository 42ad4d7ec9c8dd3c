// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.diffdev.OAuthListener (QR sign-in).
package com.tencent.mm.opensdk.diffdev;

public interface OAuthListener {

    void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf);

    void onQrcodeScanned();

    void onAuthFinish(OAuthErrCode errCode, String authCode);
}
