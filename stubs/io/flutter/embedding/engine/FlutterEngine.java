// Stand-in for Flutter's FlutterEngine: the two ends of the platform channels, with no Dart VM behind them.
package io.flutter.embedding.engine;

import unnamed.Messenger;

/**
 * dartExecutor is the app's end, handed to configureFlutterEngine. dart is the other end, where
 * Dart would be: dart.send reaches the app's handlers as a Dart call, and a handler set with
 * dart.setMessageHandler receives what the app sends to Dart.
 */
public final class FlutterEngine {
    public final FlutterJNI flutterJNI = new FlutterJNI();
    public final Messenger dartExecutor = new Messenger(flutterJNI);
    public final Messenger dart = new Messenger(flutterJNI);

    public FlutterEngine() {
        dartExecutor.peer = dart;
        dart.peer = dartExecutor;
    }
}
