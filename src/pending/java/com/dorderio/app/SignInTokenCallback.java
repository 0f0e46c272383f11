/*
 * One-argument Kotlin callback that resumes a sign-in. The constructor captures a SignIn, a token,
 * a detail string and a Uri, and each invoke calls continueSignIn with the token, true, the detail
 * and the Uri, then returns Boolean.TRUE. The argument passed to invoke has no effect on which
 * values reach continueSignIn, so repeated invokes resume with identical inputs.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function1;

public final class SignInTokenCallback implements Function1 {
    public final com.dorderio.app.SignIn signIn;
    public final String token;
    public final String detail;
    public final android.net.Uri uri;

    public SignInTokenCallback(com.dorderio.app.SignIn signIn, String str, String str2, android.net.Uri uri) {
        this.signIn = signIn;
        this.token = str;
        this.detail = str2;
        this.uri = uri;
    }

    @Override
    public final Object invoke(Object obj) {
        com.dorderio.app.SignIn signIn = this.signIn;
        String str = this.token;
        String str2 = this.detail;
        android.net.Uri uri = this.uri;
        // the result itself is not read
        com.dorderio.app.network.ApiResult apiResult = (com.dorderio.app.network.ApiResult) obj;
        signIn.continueSignIn(str, true, str2, uri);
        return Boolean.TRUE;
    }
}
