package ble.reader

/**
 * Stand-in for the library's string decoder, which hides its strings from a reader of the code.
 * It decodes nothing: each call returns the string it is given.
 */
object StringDecoder {
    @JvmStatic
    fun decode(s: String, a: Char, b: Char) = s

    @JvmStatic
    fun decodeKeyed(s: String, a: Char, b: Char, c: Char) = s
}
