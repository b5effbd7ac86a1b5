package com.pribenor.dahuo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric refuses every implicit service intent; the platform refuses them only for apps
 * that target Lollipop or later. This app targets 19, whose implicit startService is ignored when
 * no service answers.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class LegacyServiceShadow extends ShadowContextImpl {

	@RealObject
	private Context realContext;

	@Override
	protected void validateServiceIntent(Intent service) {
		if (realContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
