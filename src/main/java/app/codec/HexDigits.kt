/*
 * Keeps the lowercase hex digits as bytes, so a value 0–15 indexes its digit.
 */
package app.codec

object HexDigits {
    val hexDigitBytes = "0123456789abcdef".toByteArray()
}
