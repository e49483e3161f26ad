// Stand-in for Flutter's FlutterActivity (io.flutter.embedding.android): MainActivity's base, an Activity that makes the engine.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * onCreate makes the engine and hands it to configureFlutterEngine, where the app registers its
 * channels. The engine holds no plugins of its own, so the other Activity callbacks MainActivity
 * passes up reach android.app.Activity unchanged.
 */
public abstract class HostActivity extends Activity {
    public FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    public abstract void configureFlutterEngine(FlutterEngine flutterEngine);
}
