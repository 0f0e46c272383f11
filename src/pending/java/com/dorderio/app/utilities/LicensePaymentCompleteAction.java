/*
 * Holds a LicensePayment together with the request and response JSON of a payment exchange.
 * Invoking it calls completePayment with both objects, request first, and returns Unit.
 */
package com.dorderio.app.utilities;

import kotlin.Unit;

import org.json.JSONObject;

public final class LicensePaymentCompleteAction implements kotlin.jvm.functions.Function0 {
  public final JSONObject requestJson;

  public final JSONObject responseJson;

  public final LicensePayment licensePayment;

  @Override
  public final Object invoke() {
		// The fields refer to the same JSONObject instances given to the constructor, so any
		// change made to them before invoke is seen by completePayment.
		licensePayment.completePayment(requestJson, responseJson);
	return Unit.INSTANCE;
	}

  public LicensePaymentCompleteAction(LicensePayment licensePayment, JSONObject requestJson, JSONObject responseJson) {
    this.licensePayment = licensePayment;
    this.requestJson = requestJson;
    this.responseJson = responseJson;
  }
}
