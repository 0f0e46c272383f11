/*
 * Performs the same completion step as a one-argument callback. The argument is ignored, and
 * completePayment receives the request and response JSON captured at construction.
 */
package com.dorderio.app.utilities;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class LicensePaymentDialogConsumer implements Function1 {
  public final JSONObject requestJson;

  public final JSONObject responseJson;

  public final LicensePayment licensePayment;

  @Override
  public final Object invoke(Object p1) {
		// Because p1 is never read, the callback behaves the same whatever value triggers it.
		licensePayment.completePayment(requestJson, responseJson);
	return Unit.INSTANCE;
	}

  public LicensePaymentDialogConsumer(LicensePayment licensePayment, JSONObject requestJson, JSONObject responseJson) {
    this.licensePayment = licensePayment;
    this.requestJson = requestJson;
    this.responseJson = responseJson;
  }
}
