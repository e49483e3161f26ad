package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class FilesApiSetup {
    public static final FilesApiSetup INSTANCE = new FilesApiSetup();
    // Table 3 of ValueCodec: the bobvpn API file's types (PickKind, PickedFile, the VPN and device-state types).
    public static final Lazy codec = LazyKt.lazy(() -> new ValueCodec(3));

    public static void setUp(FilesApiSetup setup, Messenger binaryMessenger, FilePicker filePicker) {
        // Both channels take their codec from the one shared codec provider.
        Channel pickChannel = new Channel(binaryMessenger, "dev.flutter.pigeon.bobvpn.FilesApi.pick", (ValueCodec) codec.getValue(), null);
        // A null filePicker sets a null handler on both channels; otherwise index 0 serves pick
        // and index 1 serves open.
        if (filePicker != null) {
            pickChannel.setHandler(new FilePickHandler(filePicker, 0));
        } else {
            pickChannel.setHandler(null);
        }
        Channel openChannel = new Channel(binaryMessenger, "dev.flutter.pigeon.bobvpn.FilesApi.open", (ValueCodec) codec.getValue(), null);
        if (filePicker != null) {
            openChannel.setHandler(new FilePickHandler(filePicker, 1));
        } else {
            openChannel.setHandler(null);
        }
    }
}
