package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class FilesApiSetup {
    public static final FilesApiSetup INSTANCE = new FilesApiSetup();
    // Table 3 of ValueCodec: the bobvpn API file's types (PickKind, PickedFile, the VPN and device-state types).
    public static final Lazy channel = LazyKt.lazy(() -> new ValueCodec(3));

    public static void setUp(FilesApiSetup setup, Messenger binaryMessenger, FilePicker filePicker) {
        // the channel suffix is empty, so no separator is appended
        String strConcat = "";
        if ("".length() > 0) {
            strConcat = ".".concat("");
        }
        Lazy codecProvider;
        // Both channels take their codec from the one shared channel provider.
        Channel appFiles = new Channel(binaryMessenger, "dev.flutter.pigeon.bobvpn.FilesApi.pick".concat(strConcat), (ValueCodec) (codecProvider = channel).getValue(), null);
        // A null filePicker sets a null handler on both channels; otherwise index 0 serves pick
        // and index 1 serves open.
        if (filePicker != null) {
            appFiles.setHandler(new FilePickHandler(filePicker, 0));
        } else {
            appFiles.setHandler(null);
        }
        Channel appFiles2 = new Channel(binaryMessenger, "dev.flutter.pigeon.bobvpn.FilesApi.open".concat(strConcat), (ValueCodec) codecProvider.getValue(), null);
        if (filePicker != null) {
            appFiles2.setHandler(new FilePickHandler(filePicker, 1));
        } else {
            appFiles2.setHandler(null);
        }
    }
}
