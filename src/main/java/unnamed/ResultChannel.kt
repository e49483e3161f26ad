// Where a Play services record read delivers its result (PluginBridge kinds 15 and 27 listen for it).
package unnamed

interface ResultChannel {
    var listener: Any?

    fun onSuccess(o: Any?)

    fun onFailure(e: Exception)
}
