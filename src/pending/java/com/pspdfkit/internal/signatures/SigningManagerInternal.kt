/*
 * Signs a PDF signature form field asynchronously. A coroutine on the main dispatcher checks the
 * license, converts the signer's certificates to native certificates and builds native signature
 * metadata. For CAdES signatures with LTV enabled, it also fetches revocation responses first. A
 * native signature creator then prepares the field and yields the bytes to sign, which are signed
 * either by a caller-supplied suspend callback or by a java.security Signature over the private
 * key. An optional timestamp is fetched, a PKCS#7 container is built, and the creator writes it
 * through the output data provider; exceptions from any step go to onFailure.
 */
package com.pspdfkit.internal.signatures

import android.content.Context
import android.util.Base64
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.PdfFeatureRegistry
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.jni.NativeDigitalSignatureCreator
import com.pspdfkit.internal.jni.NativeDigitalSignatureMetadata
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.jni.NativePKCS7Creator
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.signatures.ltv.LtvHelper
import com.pspdfkit.internal.signatures.timestamps.TimestampHelpers
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.toArrayList
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.SignerOptions
import com.pspdfkit.signatures.TrustedKeyStore
import com.pspdfkit.signatures.getX509Certificates
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.Signature
import java.security.SignatureException
import java.security.cert.X509Certificate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Utility object for digitally signing a [com.pspdfkit.document.PdfDocument].
 */
object SigningManagerInternal {

    /**
     * Creates a digital signature for the provided PDF document using the provided
     * [SignerOptions] and writes it to the [SignerOptions.outputDataProvider].
     */
    fun signDocument(
        context: Context,
        signerOptions: SignerOptions,
        customSigning: (suspend (ByteArray, String) -> ByteArray?)?,
        onFailure: (Throwable) -> Unit,
        onSuccess: () -> Unit
    ) {
        // The launch and every await below resume on the main dispatcher, so onSuccess and
        // onFailure are invoked there; only the network, custom signing and timestamp work is
        // moved to the IO dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A missing license throws here, before any certificate or document work, and the
                // outer catch routes it to onFailure.
                checkDigitalSignatureLicense()

                // An explicit certificate list takes precedence; the key entry's chain is used
                // only when that list is empty, and having neither fails the call.
                val certs: Collection<X509Certificate> = if (signerOptions.certificates.isNotEmpty()) {
                    signerOptions.certificates
                } else {
                    val tempCerts = signerOptions.privateKeyEntry?.getX509Certificates()
                    if (tempCerts == null) {
                        throw RuntimeException("please provide either X509Certificate list or private key to proceed")
                    }
                    tempCerts
                }

                val nativeCertificates: List<NativeX509Certificate> = toNativeCertificates(certs.toArrayList(), true)
                // Only CA certificates from the chain are used for LTV, so a chain holding just a
                // leaf certificate yields an empty list and skips the LTV block below.
                val ltvCertificates: List<NativeX509Certificate> = nativeCertificates.filter { it.isCACertificate }

                val nativeMetadata: NativeDigitalSignatureMetadata =
                    toNativeSignatureMetadata(context, signerOptions.metadata ?: DigitalSignatureMetadata())
                // The native type is set after conversion, so it always follows signerOptions.type
                // regardless of what the metadata held.
                nativeMetadata.type = signerOptions.type.toNativeSignatureType()

                // Both the flag and at least one CA certificate are required, and the inner check
                // limits LTV to CAdES; for other types enableLtv has no effect here.
                if (signerOptions.enableLtv && ltvCertificates.isNotEmpty()) {
                    if (signerOptions.type == DigitalSignatureType.CADES) {
                        // A native keystore built from TrustedKeyStore is extended with the
                        // chain's CA certificates before the revocation lookup receives it.
                        nativeMetadata.trustedKeyStore = TrustedKeyStore.toNativeKeystore()
                        nativeMetadata.trustedKeyStore.addCertificates(ltvCertificates.toArrayList())

                        // Call network and write operations only for non-ui code.
                        nativeMetadata.httpRevocationResponses = CoroutineScope(Dispatchers.IO).async {
                            // The lookup is awaited so the metadata already carries the revocation
                            // responses when the creator is built from it below.
                            LtvHelper.fetchRevocationResponses(
                                signerOptions.signatureFormField.signatureInfo.document.asInternalDocument().nativeDocument,
                                nativeCertificates,
                                nativeMetadata.trustedKeyStore
                            )
                        }.await()
                    }
                }

                val creator = NativeDigitalSignatureCreator.create(nativeCertificates.toArrayList(),
                    nativeMetadata)
                if (creator.hasError) {
                    throw RuntimeException(creator.error?.errorMessage)
                }

                // With neither an error nor a value, the coroutine ends without calling onSuccess
                // or onFailure.
                if (creator.value == null) {
                    return@launch
                }

                creator.value?.let {
                    val dataProvider = DataProviderShim(signerOptions.outputDataProvider)
                    val field = signerOptions.signatureFormField.internal.nativeFormField

                    // Prepare the signature form field for signing.
                    val preparation = it.prepareSignature(field, dataProvider)
                    // Preparation must succeed before the data to sign is requested; both steps
                    // and the final write share the same field and data provider, with the field
                    // addressed by name after preparation.
                    if (preparation.hasError) {
                        throw RuntimeException(preparation.error?.errorMessage)
                    }

                    // Get the data to sign.
                    val dataToSignResult = it.getDataToSign(field.name, dataProvider)
                    if (dataToSignResult.hasError) {
                        throw RuntimeException(dataToSignResult.error?.errorMessage)
                    }

                    val dataToSign = dataToSignResult.value ?: throw RuntimeException("Data to sign is null")
                    // This name is passed to the custom callback and also used to build the JCA
                    // signature algorithm name below.
                    val hashAlgorithm = dataToSign.signerOptions.hashAlgorithm.name

                    // If in case of custom signing callback
                    val result = if (customSigning != null) {
                        // A null result from the callback is not an error: it falls through to
                        // signing with the private key.
                        CoroutineScope(Dispatchers.IO).async {
                            customSigning(dataToSign.data, hashAlgorithm)
                        }.await()
                    } else {
                        null
                    }

                    // otherwise sign with private key or private key entry provided by user.
                    val signatureBytes: ByteArray = result ?: run signature@{
                        // privateKey is preferred over the key entry's key; without either,
                        // signing fails even when a callback was given but returned null.
                        val key: PrivateKey = signerOptions.privateKey
                            ?: signerOptions.privateKeyEntry?.privateKey
                            ?: throw RuntimeException("Private key in needed for signing")

                        try {
                            // JCA names elliptic-curve keys "EC" but their signature algorithms
                            // "...withECDSA"; for example a hash name SHA256 with an EC key gives
                            // "SHA256withECDSA", and with an RSA key "SHA256withRSA".
                            val keyAlgorithm = if (key.algorithm == "EC") "ECDSA" else key.algorithm
                            val signature = Signature.getInstance("${hashAlgorithm}with$keyAlgorithm")
                            signature.initSign(key)
                            signature.update(dataToSign.data)
                            return@signature signature.sign()
                        } catch (e: NoSuchAlgorithmException) {
                            throw RuntimeException("No appropriate signature algorithm available.", e)
                        } catch (e: SignatureException) {
                            throw RuntimeException("Error while signing data.", e)
                        } catch (e: InvalidKeyException) {
                            throw RuntimeException("Error accessing private key.", e)
                        }
                    }

                    // Call network and write operations only for non-ui code.
                    val timestamp = CoroutineScope(Dispatchers.IO).async {
                        // When metadata or its timestampData is null, the block yields null and
                        // the PKCS#7 is created without a timestamp.
                        signerOptions.metadata?.timestampData?.let { data ->
                            val request = TimestampHelpers.createRequest(data, signatureBytes)
                            // The request is written to a file in the app cache directory before
                            // being sent with that file.
                            val file = TimestampHelpers.createCacheFile("timestamp_request.tsq", context.cacheDir)
                            TimestampHelpers.writeRequest(request, file)
                            val response = TimestampHelpers.sendRequest(request, file)
                            // The response body is Base64-encoded to a string because the native
                            // parser takes text, together with the request and the HTTP status
                            // code.
                            val base64EncodedResponse =
                                Base64.encode(response.body?.bytes(), Base64.DEFAULT).toString(Charsets.UTF_8)

                            val nativeResult = TimestampHelpers.parseResponse(request, response.code, base64EncodedResponse)
                            if (nativeResult.hasError) {
                                throw RuntimeException(nativeResult.error?.errorMessage)
                            }
                            return@async nativeResult.getValue()
                        }
                    }.await()

                    // Create PKCS#7 signature
                    val sigValue = NativePKCS7Creator.createSignature(
                        nativeMetadata.type,
                        signatureBytes,
                        dataToSign.data,
                        nativeCertificates.toArrayList(),
                        timestamp,
                        dataToSign.signerOptions.hashAlgorithm
                    )

                    // A PKCS#7 error aborts before anything is written to the field.
                    if (sigValue.hasError) {
                        throw RuntimeException(sigValue.error?.errorMessage)
                    }
                    // With no error and no value, neither callback runs.
                    if (sigValue.value != null) {
                        // The finished signature is written through the same data provider that
                        // was used during preparation.
                        val signing = it.finishSignature(field.name, sigValue.value, dataProvider)
                        if (signing.hasError) {
                            throw RuntimeException(signing.error?.errorMessage)
                        }

                        onSuccess()
                    }
                }
            } catch (exception: Exception) {
                // Exceptions thrown inside the IO blocks are rethrown by await and also end up
                // here.
                onFailure(exception)
            }
        }
    }

    /**
     * Queries the feature registry for the digital signatures license feature and throws a license
     * exception if it is unavailable.
     */
    private fun checkDigitalSignatureLicense() {
        if (!PdfFeatureRegistry.getInstance().isFeatureAvailable(NativeLicenseFeatures.DIGITAL_SIGNATURES)) {
            throw InvalidPSPDFKitLicenseException(
                    "Signing form fields requires digital signature feature in your license!"
            )
        }
    }
}
