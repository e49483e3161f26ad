// Flutter's embedder key responder: besides handling key events it knows which keys are held down.
package unnamed

interface KeyStateResponder : KeyResponder {
    /** Physical key to logical key, for each key pressed now. */
    val pressedKeys: Map<Long, Long>
}
