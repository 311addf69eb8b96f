/*
 * Holds a parser that ignores its bytes and returns a fresh MessageParsers.
 */
package app.dispatch

class MessageParsers{
    class EmptyMessageParser : MessageParser() {
        override fun parseFrom(data: ByteArray, offset: Int, size: Int): Any = MessageParsers()
    }
}
