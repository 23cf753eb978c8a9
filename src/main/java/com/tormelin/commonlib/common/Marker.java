/*
 * Declares an empty package-private interface without methods or constants.
 */
package com.tormelin.commonlib.common;

interface Marker {
}
