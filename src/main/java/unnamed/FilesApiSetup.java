package unnamed;

public final class FilesApiSetup {
    public static final FilesApiSetup INSTANCE = new FilesApiSetup();
    public static final ClientProvider channel = new ClientProvider(new LazyInitializer(2));

    public static void setUp(FilesApiSetup setup, zk binaryMessenger, FilePicker filePicker) {
        // the channel suffix is empty, so no separator is appended
        String strConcat = "";
        if ("".length() > 0) {
            strConcat = ".".concat("");
        }
        ClientProvider codecProvider;
        // Both channels take their codec from the one shared channel provider.
        AppFiles appFiles = new AppFiles(binaryMessenger, "dev.flutter.pigeon.bobvpn.FilesApi.pick".concat(strConcat), (ChannelCodec) (codecProvider = channel).get(), null);
        // A null filePicker sets a null handler on both channels; otherwise index 0 serves pick
        // and index 1 serves open.
        if (filePicker != null) {
            appFiles.setHandler(new FilePickHandler(filePicker, 0));
        } else {
            appFiles.setHandler(null);
        }
        AppFiles appFiles2 = new AppFiles(binaryMessenger, "dev.flutter.pigeon.bobvpn.FilesApi.open".concat(strConcat), (ChannelCodec) codecProvider.get(), null);
        if (filePicker != null) {
            appFiles2.setHandler(new FilePickHandler(filePicker, 1));
        } else {
            appFiles2.setHandler(null);
        }
    }
}
