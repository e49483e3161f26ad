// Where Flutter's keyboard handling sends back a key event no responder handled, so the system dispatches it.
package unnamed;

import android.view.KeyEvent;

public interface KeyCallback {
    void QueueKeyPress(KeyEvent event);
}
