/*
 * Does blocking file work in a coroutine body that never suspends: either copying a content Uri to
 * a cache file under a byte limit, with a resolved type and name, or fetching a release into the
 * cache's update folder with resume, length and SHA-256 checks. invoke always goes through create,
 * which builds a fresh instance from the same fields with casts chosen by caseIndex, so the field
 * types must match the case or a ClassCastException follows. invokeSuspend returns an ImportedFile
 * for case 0 and the final File for case 1, and any failure leaves it through sneakyThrow
 * unchanged.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;

/**
 * Runs one of two jobs chosen by caseIndex. Case 0 imports a picked Uri into a cache file, and
 * case 1 downloads a release into the update cache. The three Object fields hold different types
 * for each case. Case 0 is the body of FileResolver.openFile (first PickKind, second the resolver,
 * third the Uri); case 1 is the update download of DependencyContainer.downloadAndInstall.
 */
public final class FileFetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Case 0 passes it to each importImage and copyToFile call and to the _size check; case 1
     * gives it only to DownloadProgress, since the download is capped by the release's own size
     * instead.
     */
    public final long maxBytes;

    /**
     * 0 runs the Uri import; any other value runs the download, and create rebuilds such instances
     * with 1.
     */
    public final int caseIndex;

    public final Object first;

    public final Object second;

    public final Object third;

    public FileFetchCoroutine(
            Object first,
            Object second,
            Object third,
            long maxBytes,
            Continuation continuation,
            int caseIndex) {
        // Arity 2 matches Function2, taking the scope and the continuation.
        super(2, continuation);
        this.caseIndex = caseIndex;
        this.first = first;
        this.second = second;
        this.third = third;
        this.maxBytes = maxBytes;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Both branches are the same: a fresh copy from create runs with Unit, so no run reuses
        // this instance.
        switch (this.caseIndex) {
            case 0:
                return ((FileFetchCoroutine) create((CoroutineScope) scope, (Continuation) continuation))
                        .invokeSuspend(Unit.INSTANCE);
            default:
                return ((FileFetchCoroutine) create((CoroutineScope) scope, (Continuation) continuation))
                        .invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        // The scope argument is not used; the casts here fail early if the fields do not hold the
        // types the chosen case needs.
        switch (this.caseIndex) {
            case 0:
                return new FileFetchCoroutine(
                        (PickKind) this.first,
                        (FileResolver) this.second,
                        (Uri) this.third,
                        this.maxBytes,
                        continuation,
                        0);
            default:
                return new FileFetchCoroutine(
                        (DependencyContainer) this.first,
                        (AvailableUpdate) this.second,
                        (Millis) this.third,
                        this.maxBytes,
                        continuation,
                        1);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (this.caseIndex) {
                case 0: {
                    Uri uri = (Uri) this.third;
                    FileResolver importer = (FileResolver) this.second;
                    // Rethrows if the value passed in is a failed Result, before any file work
                    // starts.
                    ResultKt.throwOnFailure(result);
                    int ordinal = ((PickKind) this.first).ordinal();
                    ImportedFile imported;
                    // PickKind ordinal 0 picks the type by sniffing the content, and ordinal 1 picks
                    // it from the name. Any other ordinal throws NoWhenBranchMatchedException.
                    if (ordinal == 0) {
                        // These getClass calls throw NullPointerException for a null importer or
                        // uri.
                        importer.getClass();
                        uri.getClass();
                        String baseName =
                                MediaFileUtils.sanitizeName(
                                        (String) importer.queryColumn(
                                                uri, "_display_name", new ColumnReader(1)));
                        InputStream input = importer.openInputStream(uri);
                        byte[] header;
                        // Read up to 16 bytes to sniff the image format
                        try {
                            byte[] buffer = new byte[16];
                            int count = 0;
                            // read may return fewer bytes than asked, so the loop keeps reading
                            // until 16 are in or the stream ends; a 5-byte stream gives a 5-byte
                            // header.
                            while (true) {
                                if (count >= 16) {
                                    break;
                                }
                                int read = input.read(buffer, count, 16 - count);
                                if (read < 0) {
                                    break;
                                }
                                count += read;
                            }
                            header = Arrays.copyOf(buffer, count);
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(input, e);
                            throw e;
                        }
                        input.close();
                        // Checks in order: either six-character GIF prefix gives GIF, the
                        // eight-byte signature gives PNG, and anything else gives OTHER.
                        ImageFormat format =
                                MediaFileUtils.startsWith(
                                        header, "GIF87a".getBytes(Charsets.UTF_8))
                                        ? ImageFormat.GIF
                                        : MediaFileUtils.startsWith(
                                                        header,
                                                        "GIF89a".getBytes(Charsets.UTF_8))
                                                ? ImageFormat.GIF
                                                : MediaFileUtils.startsWith(
                                                                header,
                                                                new byte[] {
                                                                    -119, 80, 78, 71, 13,
                                                                    10, 26, 10
                                                                })
                                                        ? ImageFormat.PNG
                                                        : ImageFormat.OTHER;
                        int formatOrdinal = format.ordinal();
                        long limit = this.maxBytes;
                        // Format ordinal 0 copies the bytes unchanged to a .gif cache file;
                        // ordinal 1 calls importImage with true and ordinal 2 with false, and any
                        // other ordinal throws.
                        if (formatOrdinal != 0) {
                            if (formatOrdinal != 1) {
                                if (formatOrdinal != 2) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                imported =
                                        importer.importImage(uri, baseName, limit, false);
                            } else {
                                imported =
                                        importer.importImage(uri, baseName, limit, true);
                            }
                        } else {
                            // The name gets .gif appended and the type is fixed as image/gif,
                            // whatever the display name said.
                            File gifFile = importer.createCacheFile("gif");
                            importer.copyToFile(uri, gifFile, limit);
                            imported =
                                    new ImportedFile(
                                            gifFile,
                                            baseName.concat(".gif"),
                                            "image/gif");
                        }
                    } else {
                        if (ordinal != 1) {
                            throw new NoWhenBranchMatchedException();
                        }
                        // This branch decides from the name and the reported type, never from the
                        // content.
                        importer.getClass();
                        uri.getClass();
                        String name =
                                (String) importer.queryColumn(
                                        uri, "_display_name", new ColumnReader(1));
                        // Fallback order: display name, then the Uri's last path segment, then an
                        // empty string, so name is never null below.
                        if (name == null) {
                            name = uri.getLastPathSegment();
                            if (name == null) {
                                name = "";
                            }
                        }
                        // May be null when the provider reports no type; it is used only when the
                        // name has no extension.
                        String mimeType =
                                ((ContentResolver) importer.contentResolver).getType(uri);
                        LinkedHashMap extensionToMimeType = MediaFileUtils.extensionToMimeType;
                        String extension = MediaFileUtils.getExtension(name);
                        // A name with an extension keeps it only if extensionToMimeType has it as
                        // a key, and the reported MIME type is then ignored; e.g. "a.xyz" with
                        // type image/png is rejected if xyz is not a key.
                        if (extension.length() > 0) {
                            if (!extensionToMimeType.containsKey(extension)) {
                                extension = null;
                            }
                        } else if (mimeType != null) {
                            // No extension in the name: look it up by MIME type
                            String lowerMimeType = mimeType.toLowerCase(Locale.ROOT);
                            lowerMimeType.getClass();
                            Iterator iterator = extensionToMimeType.entrySet().iterator();
                            Object match;
                            while (true) {
                                if (!iterator.hasNext()) {
                                    match = null;
                                    break;
                                }
                                match = iterator.next();
                                if (Intrinsics.areEqual(((Map.Entry) match).getValue(), lowerMimeType)) {
                                    break;
                                }
                            }
                            Map.Entry entry = (Map.Entry) match;
                            if (entry != null) {
                                extension = (String) entry.getKey();
                            } else {
                                extension = null;
                            }
                        } else {
                            extension = null;
                        }
                        // The message uses the name's extension even when it was the MIME lookup
                        // that failed.
                        if (extension == null) {
                            throw new ApiException(
                                    "UNSUPPORTED_TYPE",
                                    "Not accepted: ."
                                            .concat(MediaFileUtils.getExtension(name)));
                        }
                        // Extensions in imageExtensions go through importImage with false and the
                        // sanitized name; all others are copied as they are.
                        boolean isImage = MediaFileUtils.imageExtensions.contains(extension);
                        long limit = this.maxBytes;
                        if (isImage) {
                            imported =
                                    importer.importImage(
                                            uri,
                                            MediaFileUtils.sanitizeName(name),
                                            limit,
                                            false);
                        } else {
                            // The provider's _size, when present, rejects an oversized file before
                            // any copy, e.g. 12,000,000 against a limit of 10,000,000; when
                            // absent, the check is skipped and the copy goes ahead with the same
                            // limit.
                            Long size = (Long) importer.queryColumn(uri, "_size", new ColumnReader(0));
                            if (size != null) {
                                long sizeValue = size.longValue();
                                if (sizeValue > limit) {
                                    throw FileResolver.tooLarge(sizeValue, limit);
                                }
                            }
                            String fileMimeType =
                                    (String) MediaFileUtils.extensionToMimeType.get(extension);
                            // An extension key mapped to null falls back to the generic binary
                            // type.
                            if (fileMimeType == null) {
                                fileMimeType = "application/octet-stream";
                            }
                            File cacheFile = importer.createCacheFile(extension);
                            importer.copyToFile(uri, cacheFile, limit);
                            imported =
                                    new ImportedFile(
                                            cacheFile,
                                            MediaFileUtils.buildFileName(name, extension),
                                            fileMimeType);
                        }
                    }
                    return imported;
                }
                default: {
                    ResultKt.throwOnFailure(result);
                    DependencyContainer container = (DependencyContainer) this.first;
                    // The cache directory comes from container.secondary, which must be a Context;
                    // getClass makes null fail here.
                    Context context = (Context) container.secondary;
                    context.getClass();
                    File updateDir =
                            new File(
                                    context
                                            .getCacheDir(),
                                    "update");
                    FileInfo release = ((AvailableUpdate) this.second).release;
                    Millis millis = (Millis) this.third;
                    long limit = this.maxBytes;
                    // Created before any disk or network step and fed running byte totals through
                    // report, including bytes kept from an earlier partial download.
                    DownloadProgress progress =
                            new DownloadProgress(
                                    millis,
                                    limit,
                                    container);
                    String expectedSha256 =
                            release.sha256;
                    long expectedSize = release.size;
                    // The result of mkdirs is ignored; if the folder cannot be made, the later
                    // file steps fail instead.
                    updateDir.mkdirs();
                    String releaseName =
                            release.name;
                    File targetFile =
                            new File(updateDir, releaseName);
                    File partFile = new File(updateDir, releaseName.concat(".part"));
                    // Remove everything except the release and its partial download
                    File[] files = updateDir.listFiles();
                    // listFiles gives null when the folder cannot be listed, and cleanup is then
                    // skipped; stale entries are gathered first and deleted in a second pass, with
                    // delete results ignored.
                    if (files != null) {
                        ArrayList staleFiles =
                                new ArrayList();
                        int fileCount = files.length;
                        for (int index = 0; index < fileCount; index++) {
                            File candidate = files[index];
                            if (!Intrinsics.areEqual(candidate, targetFile) && !Intrinsics.areEqual(candidate, partFile)) {
                                staleFiles.add(candidate);
                            }
                        }
                        int staleCount = staleFiles.size();
                        for (int index = 0; index < staleCount; index++) {
                            ((File) staleFiles.get(index)).delete();
                        }
                    }
                    // A target with the right length and hash from an earlier run is returned with
                    // no network use.
                    if (targetFile.length() == expectedSize
                            && sha256Hex(targetFile).equals(expectedSha256)) {
                        return targetFile;
                    }
                    // A target that failed the check is discarded; the release is then built up in
                    // the part file.
                    targetFile.delete();
                    // A part longer than the release cannot be resumed, so it is removed and
                    // counts as length 0 below.
                    if (partFile.length() > expectedSize) {
                        partFile.delete();
                    }
                    // A part of exactly the full size is checked and renamed without downloading;
                    // if the hash is wrong or the rename fails it is deleted and the download
                    // starts from zero, e.g. expectedSize 1000 with a bad 1000-byte part.
                    if (partFile.length() == expectedSize) {
                        if (sha256Hex(partFile).equals(expectedSha256)
                                && partFile.renameTo(targetFile)) {
                            return targetFile;
                        }
                        partFile.delete();
                    }
                    MessageDigest messageDigest =
                            MessageDigest.getInstance("SHA-256");
                    // Bytes already on disk; 0 when the part is missing, since File.length returns
                    // 0 then.
                    long downloaded = partFile.length();
                    // Hash the bytes already downloaded so the digest covers the whole file
                    if (downloaded > 0) {
                        FileInputStream partInput = new FileInputStream(partFile);
                        try {
                            BufferedInputStream bufferedInput =
                                    new BufferedInputStream(
                                            partInput,
                                            8192);
                            byte[] buffer = new byte[65536];
                            while (true) {
                                int read = bufferedInput.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                messageDigest.update(buffer, 0, read);
                            }
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(partInput, e);
                            throw e;
                        }
                        partInput.close();
                    }
                    URLConnection urlConnection =
                            new URL("https://updates.example/dl/".concat(releaseName)).openConnection();
                    urlConnection.getClass();
                    HttpURLConnection httpURLConnection =
                            (HttpURLConnection) urlConnection;
                    // Connect and read each give up after 20 seconds; with redirects off, a 3xx
                    // answer ends in the HTTP error below.
                    httpURLConnection.setConnectTimeout(20000);
                    httpURLConnection.setReadTimeout(20000);
                    httpURLConnection.setInstanceFollowRedirects(false);
                    // Resume from the end of the partial download
                    if (downloaded > 0) {
                        // E.g. 4096 bytes on disk asks for "bytes=4096-", the rest of the file.
                        httpURLConnection.setRequestProperty(
                                "Range", "bytes=" + downloaded + "-");
                    }
                    InputStream inputStream;
                    boolean append;
                    try {
                        // 200 and 206 go on; 416 means the requested offset was not accepted, so
                        // the part is removed and the call fails; any other code fails with "HTTP"
                        // and the code, keeping the part.
                        int responseCode = httpURLConnection.getResponseCode();
                        if (responseCode != 200) {
                            if (responseCode != 206) {
                                if (responseCode != 416) {
                                    throw new IOException(
                                            "HTTP " + responseCode);
                                }
                                partFile.delete();
                                throw new IOException("the part does not fit the file");
                            }
                        } else if (downloaded > 0) {
                            // The server sent the whole file, so start over
                            messageDigest.reset();
                            // Resetting digest, part and count together keeps the hash, the file
                            // and the total all starting at byte 0.
                            partFile.delete();
                            downloaded = 0;
                        }
                        progress.report(downloaded);
                        inputStream = httpURLConnection.getInputStream();
                        // Append only when resuming, so a 200 answer or a fresh start truncates
                        // the part.
                        append = downloaded > 0;
                    } catch (Throwable e) {
                        httpURLConnection.disconnect();
                        throw e;
                    }
                    try {
                        FileOutputStream fileOutputStream =
                                new FileOutputStream(partFile, append);
                        try {
                            byte[] buffer = new byte[65536];
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                downloaded += read;
                                // The running total includes resumed bytes and is checked before
                                // the chunk is written, so the part never grows past the release
                                // size, e.g. 900 on disk plus a 200-byte read gives 1100 over 1000
                                // and aborts.
                                if (downloaded > expectedSize) {
                                    partFile.delete();
                                    throw new IntegrityException(
                                            "longer than the release says");
                                }
                                fileOutputStream.write(
                                        buffer,
                                        0,
                                        read);
                                messageDigest.update(buffer, 0, read);
                                progress.report(downloaded);
                            }
                            // Forces the written bytes to storage before close and rename, so a
                            // kept part holds what was counted.
                            fileOutputStream.getFD().sync();
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(fileOutputStream, e);
                            throw e;
                        }
                        fileOutputStream.close();
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(inputStream, e);
                        httpURLConnection.disconnect();
                        throw e;
                    }
                    try {
                        inputStream.close();
                    } catch (Throwable e) {
                        httpURLConnection.disconnect();
                        throw e;
                    }
                    httpURLConnection.disconnect();
                    // A short body keeps the part on disk, so the next run resumes from its end.
                    if (downloaded < expectedSize) {
                        throw new IOException(
                                "cut short at " + downloaded + " of " + expectedSize);
                    }
                    String actualSha256 =
                            hex(messageDigest.digest());
                    // The comparison is exact and case-sensitive against release.sha256; a
                    // mismatch discards the whole part, so the next run starts over.
                    if (!actualSha256.equals(expectedSha256)) {
                        partFile.delete();
                        throw new IntegrityException("not the release's SHA-256");
                    }
                    // A failed rename keeps the verified part, which a later run can check and
                    // rename without downloading.
                    if (!partFile.renameTo(targetFile)) {
                        throw new IOException("could not keep the file");
                    }
                    return targetFile;
                }
            }
        } catch (Throwable e) {
            // Checked exceptions are rethrown as they are, not wrapped.
            throw sneakyThrow(e);
        }
    }

    // Lowercase hex, one "%02x" (SwitchFunction mode 0) per byte, the form the release hash uses.
    private static String hex(byte[] bytes) {
        SwitchFunction format = new SwitchFunction(0);
        // A limit of -1 means no truncation, so the "..." marker never appears and each byte adds
        // one piece with no separator.
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", b -> (String) format.apply(b));
    }

    // The SHA-256 of a whole file, in the same hex form as the download's own digest.
    private static String sha256Hex(File file) throws IOException, java.security.NoSuchAlgorithmException {
        // Reads the file in 64 KiB chunks; try-with-resources closes it on every path, and a
        // missing file throws FileNotFoundException.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (FileInputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            for (int read; (read = input.read(buffer)) >= 0; ) {
                digest.update(buffer, 0, read);
            }
        }
        return hex(digest.digest());
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the original Throwable is thrown; the
        // RuntimeException return type is never produced and only lets callers write throw.
        throw (T) thrown;
    }
}
