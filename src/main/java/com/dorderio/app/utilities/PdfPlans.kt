package com.dorderio.app.utilities

// The tiers of the PDF tools, read from the signed-in user's stored account plan: Basic is "pro",
// Plus is "pro_plus", Premium is "business" or "enterprise". Each answers false when no account is
// stored (the "free" plan).

/** True when the account is on the Basic tier, which opens the basic PDF actions. */
fun hasBasicPlan(): Boolean = accountPlan == "pro"

/** True when the account is on the Plus tier, which opens the basic PDF actions. */
fun hasPlusPlan(): Boolean = accountPlan == "pro_plus"

/** True when the account is on the Premium tier, which opens every PDF action. */
fun hasPremiumPlan(): Boolean = accountPlan == "business" || accountPlan == "enterprise"

/** True when the account includes the PDF security tools (its "function_pdf_security" feature). */
fun hasPdfSecurityAccess(): Boolean = storedAccount?.optJSONObject("features").hasFlag("function_pdf_security")
