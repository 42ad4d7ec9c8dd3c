// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory (QR sign-in):
// hands out one StubDiffDevOAuth.
package com.tencent.mm.opensdk.diffdev;

public class DiffDevOAuthFactory {

    private static IDiffDevOAuth instance;

    public static synchronized IDiffDevOAuth getDiffDevOAuth() {
        if (instance == null) {
            instance = new StubDiffDevOAuth();
        }
        return instance;
    }
}
