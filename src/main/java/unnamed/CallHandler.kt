// Flutter's MethodChannel.MethodCallHandler: answers the calls that arrive on one CallChannel.
package unnamed

fun interface CallHandler {
    fun onMethodCall(call: PluginBridge, result: CallResult)
}
