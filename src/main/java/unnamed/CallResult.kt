// Flutter's MethodChannel.Result: the answer to one call on a CallChannel, encoded with the channel's codec.
package unnamed

class CallResult(@JvmField val kind: Int, @JvmField val handler: PluginBridge, @JvmField val reply: BinaryReply) {
    private val codec: DefaultCallCodec
        get() = (handler.secondary as CallChannel).codec

    fun success(o: Any?) = reply.reply(codec.encodeSuccess(o))

    fun error(code: String, message: String?, details: Any?) = reply.reply(codec.encodeError(code, message, details))

    /** An empty answer, which the caller reads as "no such method". */
    fun notImplemented() = reply.reply(null)
}
