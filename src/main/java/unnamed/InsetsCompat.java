/*
 * Base window-insets behaviour that reports nothing: empty system and stable insets, no cutout,
 * not round, not consumed and every type visible, with setters that do nothing. Each consume
 * method returns the wrapped holder unchanged. Equality and hash are built only from the five
 * getters, so subclasses that override those getters compare by their own values. The static block
 * builds an empty holder with a builder chosen by SDK level and consumes its cutout, stable and
 * system-window insets to form CONSUMED.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.util.Objects;

public class InsetsCompat {
    public static final WindowInsetsHolder CONSUMED;
    public final WindowInsetsHolder insets;

    static {
        int sdk = Build.VERSION.SDK_INT;
        // Each consume call goes through the impl of the holder the previous call returned, so the
        // three consumptions stack; SDK levels below 29 use the base builder.
        CONSUMED = (sdk >= 34 ? new InsetsBuilder34() : sdk >= 31 ? new InsetsBuilder31() : sdk >= 30 ? new InsetsBuilder30() : sdk >= 29 ? new InsetsBuilder29() : new InsetsBuilderBase()).build().impl
                .consumeDisplayCutout().impl.consumeStableInsets().impl.consumeSystemWindowInsets();
    }

    public InsetsCompat(WindowInsetsHolder insets) {
        this.insets = insets;
    }

    public WindowInsetsHolder consumeDisplayCutout() {
        return this.insets;
    }

    public WindowInsetsHolder consumeStableInsets() {
        return this.insets;
    }

    public WindowInsetsHolder consumeSystemWindowInsets() {
        return this.insets;
    }

    public void applyToView(View view) {
    }

    public CutoutInfo getDisplayCutout() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InsetsCompat)) {
            return false;
        }
        InsetsCompat other = (InsetsCompat) obj;
        return isRound() == other.isRound() && isConsumed() == other.isConsumed()
                && Objects.equals(getSystemWindowInsets(), other.getSystemWindowInsets())
                && Objects.equals(getStableInsets(), other.getStableInsets())
                && Objects.equals(getDisplayCutout(), other.getDisplayCutout());
    }

    /**
     * Gesture, mandatory gesture and tappable insets all default to the system-window insets, so
     * overriding getSystemWindowInsets changes all of them.
     */
    public InsetsRect getMandatorySystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public InsetsRect getStableInsets() {
        return InsetsRect.EMPTY;
    }

    public InsetsRect getSystemGestureInsets() {
        return getSystemWindowInsets();
    }

    @Override
    public int hashCode() {
        return Objects.hash(isRound(), isConsumed(), getSystemWindowInsets(), getStableInsets(), getDisplayCutout());
    }

    public InsetsRect getSystemWindowInsets() {
        return InsetsRect.EMPTY;
    }

    public InsetsRect getTappableElementInsets() {
        return getSystemWindowInsets();
    }

    public boolean isConsumed() {
        return false;
    }

    public boolean isRound() {
        return false;
    }

    public boolean isVisible(int type) {
        return true;
    }

    public void setBoundingRects(InsetsRect[] rects) {
    }

    public void setRootInsets(WindowInsetsHolder rootInsets) {
    }

    public void setSystemInsets(InsetsRect systemInsets) {
    }

    public void setVisibility(int visibility) {
    }
}
