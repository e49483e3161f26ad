/*
 * Haptic feedback kinds, each carrying an int value equal to its declaration position.
 */
package unnamed;

public enum HapticFeedbackType {
    SELECTION(0),
    TOGGLE_ON(1),
    TOGGLE_OFF(2),
    LIGHT(3),
    MEDIUM(4),
    SOFT(5),
    SUCCESS(6),
    WARNING(7),
    ERROR(8);

    public final int value;

    HapticFeedbackType(int index) {
        this.value = index;
    }
}
