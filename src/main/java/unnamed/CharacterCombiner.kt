// Flutter's keyboard character combiner: joins a dead key (a combining accent) with the next key's character.
package unnamed

import android.view.KeyCharacterMap

class CharacterCombiner {
    private var combiningCharacter = 0

    /** The character to report for this code point: the combined one after a dead key, else its own. */
    fun combine(codePoint: Int): Char {
        var character = codePoint.toChar()
        if (codePoint and KeyCharacterMap.COMBINING_ACCENT != 0) {
            val plain = codePoint and KeyCharacterMap.COMBINING_ACCENT_MASK
            combiningCharacter = if (combiningCharacter != 0) KeyCharacterMap.getDeadChar(combiningCharacter, plain) else plain
        } else if (combiningCharacter != 0) {
            val combined = KeyCharacterMap.getDeadChar(combiningCharacter, codePoint)
            if (combined > 0) {
                character = combined.toChar()
            }
            combiningCharacter = 0
        }
        return character
    }
}
