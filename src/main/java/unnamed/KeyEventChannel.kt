// Flutter's key event channel: the message channel on which each key event goes to the framework.
package unnamed

class KeyEventChannel(@JvmField val channel: Channel)
