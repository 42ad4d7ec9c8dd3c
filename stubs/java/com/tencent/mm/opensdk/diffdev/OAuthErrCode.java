// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.diffdev.OAuthErrCode (QR sign-in), with the
// values the app uses.
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {
    WechatAuth_Err_OK,
    WechatAuth_Err_NetworkErr
}
