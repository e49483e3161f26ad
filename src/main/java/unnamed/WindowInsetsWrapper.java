/*
 * Passes an InsetsHost and WindowInsets straight to InsetsBase, adding nothing of its own.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsWrapper extends InsetsBase {
    public WindowInsetsWrapper(InsetsHost insetsHost, WindowInsets windowInsets) {
        super(insetsHost, windowInsets);
    }
}
