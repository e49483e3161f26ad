// What holds the RecordStore a read listener (PluginBridge) reads again from.
package unnamed

interface StoreHandle {
    val store: Any?
}
