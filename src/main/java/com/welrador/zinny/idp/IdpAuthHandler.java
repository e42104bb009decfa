/*
 * Contract for an identity provider backend: initialize it, get an account through idpLogin or
 * checkAuth, forward activity results, and end the session with logout or unregister. Every method
 * reports through an NZResult.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZResult;

/**
 * IDP 로그인 처리를 위한 인터페이스
 */
public interface IdpAuthHandler {

	NZResult<Void> initialize(Activity activity);

	NZResult<NZIdpAccount> idpLogin(Activity activity);

	NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount authData);

	NZResult<Void> logout();

	NZResult<Void> unregister();

	NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data);

	NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data);
}
