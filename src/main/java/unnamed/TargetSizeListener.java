/*
 * Sets an ImageDecoder's target size while its header is read, scaling the reported width and
 * height through MediaFileUtils.scaleDimensions.
 */
package unnamed;

import android.graphics.ImageDecoder;

import java.util.LinkedHashMap;

import kotlin.Pair;

public final class TargetSizeListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override // android.graphics.ImageDecoder.OnHeaderDecodedListener
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        // Null checks on the parameters; a null argument throws NullPointerException here.
        imageDecoder.getClass();
        imageInfo.getClass();
        source.getClass();
        BiometricCompat.setSoftwareAllocator(imageDecoder);
        LinkedHashMap linkedHashMap = MediaFileUtils.extensionToMimeType;
        Pair targetSize = MediaFileUtils.scaleDimensions(imageInfo.getSize().getWidth(), imageInfo.getSize().getHeight());
        // The target size must be set inside this callback, before the decoder produces pixels.
        // The pair's first value is the width and its second the height.
        imageDecoder.setTargetSize(((Number) targetSize.getFirst()).intValue(), ((Number) targetSize.getSecond()).intValue());
    }
}
