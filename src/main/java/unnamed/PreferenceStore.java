/*
 * Holds SharedPreferences with a key set; getClass() throws NullPointerException at construction
 * when the preferences are null.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Set;

public final class PreferenceStore {

    public final SharedPreferences prefs;

    public final Set keys;

    public PreferenceStore(SharedPreferences sharedPreferences, Set set) {
        sharedPreferences.getClass();
        this.prefs = sharedPreferences;
        this.keys = set;
    }
}
