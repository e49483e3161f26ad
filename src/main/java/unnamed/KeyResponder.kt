// Flutter's keyboard responder: takes a key event and reports whether the framework handled it.
package unnamed

import android.view.KeyEvent

interface KeyResponder {
    fun handleEvent(event: KeyEvent, callback: KeyHandledCallback)
}
