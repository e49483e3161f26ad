/*
 * Toggles two appearance bits on a Window's decor view; passing true also clears a window flag and
 * adds the Integer.MIN_VALUE flag, while false clears only the bit and leaves the window flags
 * alone.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public final class WindowFlagController {

    public final Window window;

    public WindowFlagController(Window window) {
        this.window = window;
    }

    /**
     * R works on bit 16, cleared with mask -17, and window flag 134217728.
     */
    public final void R(boolean z) {
        Window window = this.window;
        if (z) {
            window.clearFlags(134217728);
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            return;
        }
        View decorView2 = window.getDecorView();
        decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-17));
    }

    /**
     * S works on bit 8192, cleared with mask -8193, and window flag 67108864.
     */
    public final void S(boolean z) {
        Window window = this.window;
        if (z) {
            window.clearFlags(67108864);
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            return;
        }
        View decorView2 = window.getDecorView();
        decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-8193));
    }
}
