/*
 * Decodes size bytes of data, starting at offset, into one message object.
 */
package app.dispatch

/** A parser of message bodies that are not protobuf messages. */
abstract class MessageParser {
    abstract fun parseFrom(data: ByteArray, offset: Int, size: Int): Any
}
