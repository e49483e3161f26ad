/*
 * Exercises the file channel's pick and open calls through the real activity. Pick sends [kind,
 * maxBytes], and the test answers the started picker with a URI from an in-test content provider.
 * It then checks the decoded reply and the copy left in cache/picked. Docs serves each URI's name,
 * reported size, type and bytes from a static map that doc fills and setUp empties. Error replies
 * are lists whose first element is a code such as TOO_LARGE or UNSUPPORTED_TYPE.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.beldazo.android.Dart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public final class FilesTest {
    private static final String PICK = "dev.flutter.pigeon.bobvpn.FilesApi.pick";
    private static final int OK = Activity.RESULT_OK;
    private Dart dart;

    @Before
    public void setUp() {
        // Items is static and doc numbers URIs by its size. Clearing it keeps earlier tests'
        // documents out and restarts numbering at 0.
        Docs.items.clear();
        // Registers Docs under the authority used by every URI doc makes.
        Robolectric.setupContentProvider(Docs.class, "test.docs");
        dart = new Dart();
    }

    /** Pick a file: the picker (request 2830) gets the document types, the result 2830 copies it into the cache; cancel gives null. */
    @Test
    public void pickFileAndCancel() throws Exception {
        byte[] pdf = bytes(3000);
        // The 10,000-byte cap is well above the 3,000 reported and copied bytes.
        List<?> reply = pick(PickKind.FILE, 10_000L, doc("scan.pdf", pdf, "application/pdf", 3000L), OK);
        PickedFile picked = (PickedFile) reply.get(0);
        assertEquals("scan.pdf", picked.name);
        assertEquals("application/pdf", picked.mimeType);
        assertEquals(3000L, picked.size);
        assertArrayEquals(pdf, Files.readAllBytes(new File(picked.path).toPath()));
        assertEquals(new File(dart.activity.getCacheDir(), "picked"), new File(picked.path).getParentFile());
        // A cancelled picker with no data still gets a reply: a one-item list holding null.
        assertEquals(Arrays.asList((Object) null), pick(PickKind.FILE, 10_000L, null, Activity.RESULT_CANCELED));
    }

    /** Pick a photo: the photo picker's image is decoded, capped at 2560 px a side and kept as PNG. */
    @Test
    public void pickPhotoCapped() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 3000×1500 is twice as wide as tall. Capping the longer side at 2560 scales by 2560/3000,
        // giving 2560×1280.
        Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        PickedFile picked = (PickedFile) pick(PickKind.IMAGE, 5_000_000L,
                doc("Holiday.PNG", png.toByteArray(), "image/png", null), OK).get(0);
        // The display name's extension comes back lowercased.
        assertEquals("Holiday.png", picked.name);
        assertEquals("image/png", picked.mimeType);
        Bitmap kept = BitmapFactory.decodeFile(picked.path);
        assertEquals(2560, kept.getWidth());
        assertEquals(1280, kept.getHeight());
    }

    /** Open a cached file: a viewer is started on its FileProvider content URI with a read grant. */
    @Test
    public void openStartsViewer() throws Exception {
        File cached = new File(dart.activity.getCacheDir(), "picked/pick1.pdf");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), bytes(10));
        assertEquals(Arrays.asList(true), dart.call("dev.flutter.pigeon.bobvpn.FilesApi.open", cached.getPath(), "scan.pdf"));
        Intent view = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A path under the cache directory maps to the cache segment of the files provider's URI.
        assertEquals("content://app.beldazo.android.files/cache/picked/pick1.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A path with no file behind it answers with a FILE_ERROR code instead of a boolean.
        assertEquals("FILE_ERROR", ((List<?>) dart.call("dev.flutter.pigeon.bobvpn.FilesApi.open", cached.getPath() + "x", "a.pdf")).get(0));
    }

    /** Rules: the size cap (reported size or bytes copied, no copy left), the accepted kinds, the MIME fallback, GIFs kept as they are. */
    @Test
    public void sizeCapAndKinds() throws Exception {
        File picked = new File(dart.activity.getCacheDir(), "picked");
        // Refused on the reported 5,000 bytes, although only 50 would be copied.
        assertEquals("TOO_LARGE", pick(PickKind.FILE, 100L, doc("big.pdf", bytes(50), "application/pdf", 5000L), OK).get(0));
        // No reported size, so the cap must be applied to the 8,200 bytes as they are copied.
        assertEquals("TOO_LARGE", pick(PickKind.FILE, 100L, doc("big.txt", bytes(8200), "text/plain", null), OK).get(0));
        // Neither refusal leaves a partial copy behind.
        assertEquals(0, picked.list().length);
        List<?> refused = pick(PickKind.FILE, 100L, doc("tool.exe", bytes(5), "application/octet-stream", 5L), OK);
        // An error reply is a code, a message and a null third element.
        assertEquals(Arrays.asList("UNSUPPORTED_TYPE", "Not accepted: .exe", null), refused);
        PickedFile notes = (PickedFile) pick(PickKind.FILE, 100L, doc("notes", bytes(5), "text/plain", 5L), OK).get(0);
        // With no extension, .txt is added from the text/plain type.
        assertEquals(Arrays.asList("notes.txt", "text/plain"), Arrays.asList(notes.name, notes.mimeType));
        byte[] gif = "GIF89a-frames".getBytes();
        PickedFile anim = (PickedFile) pick(PickKind.IMAGE, 100L, doc("anim.gif", gif, "image/gif", null), OK).get(0);
        assertEquals(Arrays.asList("anim.gif", "image/gif"), Arrays.asList(anim.name, anim.mimeType));
        // The 13 GIF bytes are kept exactly as given, not re-encoded like the PNG above.
        assertArrayEquals(gif, Files.readAllBytes(new File(anim.path).toPath()));
    }

    /** Calls pick as Dart does, answers the picker through MainActivity's result 2830 and returns the decoded reply. */
    private List<?> pick(PickKind kind, long maxBytes, Uri uri, int resultCode) {
        PayloadCodec codec = Dart.codecOf(PICK);
        // One-slot array so the reply callback can store the decoded answer for this thread to
        // read.
        Object[] reply = new Object[1];
        dart.activity.flutterEngine.dart.send(PICK, codec.encode(Arrays.asList(kind, maxBytes)), b -> reply[0] = codec.decode(b));
        ShadowActivity activity = shadowOf(dart.activity);
        // The reply comes later, so this waits until the channel has started the picker.
        Dart.waitFor(() -> activity.peekNextStartedActivityForResult() != null, 10_000);
        ShadowActivity.IntentForResult asked = activity.getNextStartedActivityForResult();
        assertEquals(2830, asked.requestCode);
        if (kind == PickKind.IMAGE) {
            assertEquals("android.provider.action.PICK_IMAGES", asked.intent.getAction());
        } else {
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.getAction());
            assertTrue(Arrays.asList(asked.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("application/pdf"));
        }
        // A cancel passes no data intent; otherwise the URI comes back as the intent's data.
        activity.receiveResult(asked.intent, resultCode, uri == null ? null : new Intent().setData(uri));
        Dart.waitFor(() -> reply[0] != null, 10_000);
        return (List<?>) reply[0];
    }

    /** A document with its name, content, type and the size its provider reports (null: none). */
    private static Uri doc(String name, byte[] content, String mime, Long size) {
        Uri uri = Uri.parse("content://test.docs/" + Docs.items.size());
        // Slot order read by Docs: name, content, MIME type, reported size.
        Docs.items.put(uri, new Object[] {name, content, mime, size});
        return uri;
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) 'a');
        return b;
    }

    /** A document provider the picker returns: name, size (when reported), type and content of each item. */
    public static final class Docs extends ContentProvider {
        static final Map<Uri, Object[]> items = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Object[] item = items.get(uri);
            // One row that fills only the display name and size columns; a null size stands for a
            // provider that reports none.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = "_display_name".equals(projection[i]) ? item[0] : "_size".equals(projection[i]) ? item[3] : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                // A file descriptor needs a real file, so each open writes the bytes to a temp
                // file in the provider's files folder.
                File file = File.createTempFile("doc", null, getContext().getFilesDir());
                Files.write(file.toPath(), (byte[]) items.get(uri)[1]);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // OpenFile may throw only FileNotFoundException, so a write failure is rethrown as
                // one.
                throw new java.io.FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public String getType(Uri uri) {
            return (String) items.get(uri)[2];
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
