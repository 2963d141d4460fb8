package com.fenriro.sdk.core.license

/**
 * Thrown when an operation needs a valid license and the license is revoked or expired.
 */
class LicenseInvalidException(message: String) : Exception(message)
