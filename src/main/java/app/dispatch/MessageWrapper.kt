package app.dispatch

/** A message on the hub: its protocol id and its content (a parsed message, bytes or a flag). */
class MessageWrapper(@JvmField val id: Int, @JvmField val message: Any)
