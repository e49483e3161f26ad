// A value kept for a PluginBridge role, with the kind of that role.
package unnamed

class ValueHolder(@JvmField val kind: Int, @JvmField val value: Any?)
