package unnamed;

import android.graphics.ImageDecoder;

import java.util.LinkedHashMap;

public final class TargetSizeListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override // android.graphics.ImageDecoder.OnHeaderDecodedListener
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        imageDecoder.getClass();
        imageInfo.getClass();
        source.getClass();
        BiometricCompat.setSoftwareAllocator(imageDecoder);
        LinkedHashMap linkedHashMap = MediaFileUtils.extensionToMimeType;
        AlwaysOnState alwaysOnState = MediaFileUtils.scaleDimensions(imageInfo.getSize().getWidth(), imageInfo.getSize().getHeight());
        imageDecoder.setTargetSize(((Number) alwaysOnState.first).intValue(), ((Number) alwaysOnState.second).intValue());
    }
}
