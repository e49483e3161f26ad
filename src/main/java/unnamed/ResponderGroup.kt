// Flutter's KeyboardManager as the keyboard channel sees it: its key responders, the embedder's first.
package unnamed

class ResponderGroup(@JvmField val responders: Array<KeyResponder>)
