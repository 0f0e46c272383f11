package com.pspdfkit.internal.signatures

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.core.NativeAnnotationConverter
import com.pspdfkit.internal.jni.NativeDigitalSignatureMetadata
import com.pspdfkit.internal.jni.NativeDigitalSignatureType
import com.pspdfkit.internal.jni.NativePublicKey
import com.pspdfkit.internal.jni.NativeSignatureAppearance
import com.pspdfkit.internal.jni.NativeSignatureAppearanceMode
import com.pspdfkit.internal.jni.NativeTimestampInformation
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.jni.NativeX509ParseOptions
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.PublicKey
import com.pspdfkit.signatures.SignatureAppearance
import com.pspdfkit.signatures.SignatureAppearance.SignatureAppearanceMode
import com.pspdfkit.signatures.X509CertificateData
import com.pspdfkit.signatures.timestamp.TimestampInformation
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate
import java.util.EnumSet

/**
 * Converts a [X509Certificate] to [NativeX509Certificate].
 *
 * @param allowCaCertificates Whether or not CA certificates are allowed.
 *
 * @throws CertificateEncodingException When couldn't convert the certificate.
 */
@Throws(CertificateEncodingException::class)
internal fun toNativeCertificate(certificate: X509Certificate, allowCaCertificates: Boolean): NativeX509Certificate {
    val nativeX509Certificates: MutableList<NativeX509Certificate> = certificate.createNativeCertificates(allowCaCertificates)
    // An empty parse result becomes a CertificateEncodingException instead of an index failure on
    // the next line.
    if (nativeX509Certificates.isEmpty()) {
        throw CertificateEncodingException("Couldn't convert certificate!")
    }
    // Only the first parsed certificate is returned. Any further ones parsed from the same
    // encoding are dropped.
    return nativeX509Certificates[0]
}

/**
 * Parses the encoded certificate into native certificates.
 *
 * @param allowCaCertificates Whether or not CA certificates are allowed.
 * @return The list of the converted native certificates.
 */
private fun X509Certificate.createNativeCertificates(allowCaCertificates: Boolean): MutableList<NativeX509Certificate> =
    NativeX509Certificate.createFromData(
        encoded,
        if (allowCaCertificates) EnumSet.of(NativeX509ParseOptions.ALLOWCACERTIFICATES) else EnumSet.noneOf(NativeX509ParseOptions::class.java)
    )

/**
 * Converts a [List] of [X509Certificate]s to a [NativeX509Certificate] list.
 *
 * @param allowCaCertificates Whether or not CA certificates are allowed.
 *
 * @throws CertificateEncodingException When couldn't convert the certificates.
 */
@Throws(CertificateEncodingException::class)
internal fun toNativeCertificates(certificates: List<X509Certificate>, allowCaCertificates: Boolean): List<NativeX509Certificate> {
    val nativeX509Certificates: MutableList<NativeX509Certificate> = ArrayList()
    for (certificate in certificates) {
        // One input certificate may add several entries or none. Results are flattened in input
        // order.
        nativeX509Certificates.addAll(certificate.createNativeCertificates(allowCaCertificates))
    }

    // This throws only when nothing was produced at all, including for an empty input list.
    // Partial results are kept.
    if (nativeX509Certificates.isEmpty()) {
        throw CertificateEncodingException("Couldn't convert certificates!")
    }
    return nativeX509Certificates
}

/**
 * Creates a [RectF] bounding all points of the given [lines]. This is a zero-based rect, with left == 0 & bottom == 0.
 */
internal fun computeBoundingRect(lines: List<List<PointF>>): RectF {
    val rect: RectF = if (!lines.isEmpty()) {
        // Both maxima start at 0, so negative coordinates never shrink the bounds and the rect
        // always reaches the origin.
        var maxWidth = 0f
        var maxHeight = 0f
        for (line in lines) {
            for (point in line) {
                // Find the maximum x and y values
                if (point.x > maxWidth) {
                    maxWidth = point.x
                }
                if (point.y > maxHeight) {
                    maxHeight = point.y
                }
            }
        }
        // top holds maxHeight and bottom holds 0, so height() (bottom minus top) is negative.
        // Points (3,5) and (7,2) give RectF(0, 5, 7, 0).
        RectF(0f, maxHeight, maxWidth, 0f)
    } else {
        // With no lines at all, the checks below turn this into RectF(0, 1, 1, 0). Lines holding
        // no points end the same way.
        RectF()
    }

    // Width and height are never left at 0: since the rect is 0-based, right becomes 1 if the width is 0 and top becomes 1 if the height is 0.
    if (rect.width() == 0f) {
        rect.right = 1f
    }
    if (rect.height() == 0f) {
        rect.top = 1f
    }
    return rect
}

/**
 * Converts [DigitalSignatureType] to [NativeDigitalSignatureType].
 */
internal fun toNativeSignatureType(digitalSignatureType: DigitalSignatureType): NativeDigitalSignatureType =
    when (digitalSignatureType) {
        // This when is exhaustive, so a new DigitalSignatureType constant will not compile until
        // it is mapped here.
        DigitalSignatureType.CADES -> NativeDigitalSignatureType.CADES
        DigitalSignatureType.BASIC -> NativeDigitalSignatureType.BASIC
    }

/**
 * Converts the given [NativeX509Certificate] to [X509CertificateData].
 *
 * @param nativeX509Certificate The certificate of the native type.
 * @return The converted certificate data.
 */
internal fun toCertificateData(nativeX509Certificate: NativeX509Certificate): X509CertificateData =
    X509CertificateData(
        toPublicKey(nativeX509Certificate.publicKey),
        nativeX509Certificate.issuerCN,
        nativeX509Certificate.issuerDN,
        nativeX509Certificate.subjectCN,
        nativeX509Certificate.subjectDN,
        String(nativeX509Certificate.serialNumber, StandardCharsets.UTF_8),
        nativeX509Certificate.isSelfSigned,
        nativeX509Certificate.isCACertificate,
        nativeX509Certificate.validFrom,
        nativeX509Certificate.validUntil
    )

internal fun toPublicKey(nativePublicKey: NativePublicKey?): PublicKey? {
    return nativePublicKey?.let {
        // A missing native key maps to null rather than to a PublicKey.
        PublicKey(it.publicKeyScheme(), it.keyLength())
    }
}

/**
 * Converts the given [NativeTimestampInformation] to [TimestampInformation].
 *
 * @param nativeTimestampInformation The timestamp information to convert.
 * @return The converted information.
 */
internal fun toTimestampInformation(nativeTimestampInformation: NativeTimestampInformation?): TimestampInformation? {
    // Null in gives null out. Otherwise the signing certificate goes through toCertificateData.
    return if (nativeTimestampInformation == null) {
        null
    } else TimestampInformation(
        nativeTimestampInformation
            .signingCertificate
            .let { toCertificateData(it) },
        nativeTimestampInformation.trustedDate
    )
}

/**
 * Converts a digital signature metadata to a native representation.
 *
 * @param context The context used to convert the signature graphic and watermark.
 * @param digitalSignatureMetadata The metadata to convert. If it has no signature appearance, a default [SignatureAppearance] is used.
 * @return The native object with the correct settings.
 */
@Throws(IOException::class)
internal fun toNativeSignatureMetadata(
    context: Context,
    digitalSignatureMetadata: DigitalSignatureMetadata
): NativeDigitalSignatureMetadata {
    // Absent optional fields below are skipped, so no setter is called for them.
    val metadata = NativeDigitalSignatureMetadata.create()

    // Set the appearance.
    val signatureAppearance = digitalSignatureMetadata.signatureAppearance ?: SignatureAppearance()
    // Metadata without an appearance still gets one, built from a default SignatureAppearance.
    val appearance = NativeSignatureAppearance.create(
        toNativeAppearanceMode(
            signatureAppearance.signatureAppearanceMode
        )
    )
    appearance.reuseExistingSignatureAppearanceStream = signatureAppearance.reuseExistingSignatureAppearanceStream
    appearance.showSignatureReason = signatureAppearance.showSignatureReason
    appearance.showSignDate = signatureAppearance.showSignDate
    appearance.showSignerName = signatureAppearance.showSignerName
    appearance.showWatermark = signatureAppearance.showWatermark

    // Signature graphic.
    signatureAppearance.signatureGraphic?.let {
        // The graphic and watermark annotations are both converted with the given context.
        appearance.setSignatureGraphic(
            NativeAnnotationConverter.annotationToNativeAnnotation(context, it)
        )
    }

    // Signature watermark
    signatureAppearance.signatureWatermark?.let {
        appearance.setSignatureWatermark(
            NativeAnnotationConverter.annotationToNativeAnnotation(context, it)
        )
    }

    metadata.appearance = appearance

    // Set the estimated size.
    digitalSignatureMetadata.estimatedSize?.let {
        metadata.estimatedSize = it.toInt()
    }

    // Set the hash algorithm.
    digitalSignatureMetadata.hashAlgorithm?.let {
        metadata.setHashAlgorithm(
            NativeAnnotationConverter.toNativeHashAlgorithm(it)
        )
    }

    // Set the metadata.
    digitalSignatureMetadata.reason?.let { metadata.setReason(it) }
    digitalSignatureMetadata.location?.let { metadata.setLocation(it) }

    // Set biometric information
    digitalSignatureMetadata.biometricData?.let {
        metadata.setBiometricProperties(NativeAnnotationConverter.toNativeBiometricProperties(it))
    }
    return metadata
}

internal fun toNativeAppearanceMode(signatureAppearanceMode: SignatureAppearanceMode): NativeSignatureAppearanceMode {
    // This is also an exhaustive mapping. Each mode maps to the native constant of the same name.
    return when (signatureAppearanceMode) {
        SignatureAppearanceMode.SIGNATURE_AND_DESCRIPTION -> NativeSignatureAppearanceMode.SIGNATURE_AND_DESCRIPTION
        SignatureAppearanceMode.DESCRIPTION_ONLY -> NativeSignatureAppearanceMode.DESCRIPTION_ONLY
        SignatureAppearanceMode.SIGNATURE_ONLY -> NativeSignatureAppearanceMode.SIGNATURE_ONLY
    }
}
