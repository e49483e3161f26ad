/*
 * Maps file extensions to MIME types and turns user-supplied names into usable file names. The
 * static block builds the ordered extension table once and derives from it the distinct MIME list
 * and the image-only extension set. sanitizeName and buildFileName both clean through
 * replaceInvalidChars and consult getExtension.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public final class MediaFileUtils {
  public static final LinkedHashMap extensionToMimeType;
  public static final Set heifExtensions = SetsKt.setOf(new String[]{"heic", "heif"});
  public static final Set imageExtensions;
  public static final String[] mimeTypes;

  static {
    Pair[] pairArr = {new Pair("jpg", "image/jpeg"), new Pair(
        "jpeg", "image/jpeg"), new Pair("png", "image/png"), new Pair("webp",
        "image/webp"), new Pair("gif", "image/gif"), new Pair("bmp",
        "image/bmp"), new Pair("heic", "image/heic"), new Pair("heif",
        "image/heif"), new Pair("avif", "image/avif"), new Pair("mp4",
        "video/mp4"), new Pair("mov", "video/quicktime"), new Pair("webm",
        "video/webm"), new Pair("mkv", "video/x-matroska"), new Pair("avi",
        "video/x-msvideo"), new Pair("pdf", "application/pdf"), new Pair("txt",
        "text/plain"), new Pair("log", "text/plain")};
    LinkedHashMap linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(17));
    for (int i = 0; i < 17; i++) {
      Pair pair = pairArr[i];
      linkedHashMap.put(pair.getFirst(), pair.getSecond());
    }
    extensionToMimeType = linkedHashMap;
    Collection values = linkedHashMap.values();
    values.getClass();
    // Converting to a set and then a list removes duplicate values while keeping first-seen order.
    // jpg and jpeg share image/jpeg, and txt and log share text/plain, so 17 entries give 15 MIME
    // types.
    mimeTypes = (String[]) CollectionsKt.toList(CollectionsKt.toSet(values)).toArray(new String[0]);
    LinkedHashMap linkedHashMap2 = new LinkedHashMap();
    for (Map.Entry entry : (Set<Map.Entry>) extensionToMimeType.entrySet()) {
      if (((String) entry.getValue()).startsWith("image/")) {
        linkedHashMap2.put(entry.getKey(), entry.getValue());
      }
    }
    // Holds the nine extensions whose MIME type starts with image/, from jpg through avif.
    imageExtensions = linkedHashMap2.keySet();
  }

  public static String sanitizeName(String str) throws IOException {
    if (str == null) {
      str = "";
    }
    // Only image extensions are removed: "IMG.JPG" gives "IMG", while "doc.pdf" keeps its
    // extension.
    if (imageExtensions.contains(getExtension(str))) {
      int dotIndex = str.lastIndexOf('.');
      if (dotIndex != -1) {
        str = str.substring(0, dotIndex);
      }
    }
    String cleaned = replaceInvalidChars(str);
    // A null input, or one made only of control characters or whitespace, cleans to empty and
    // falls back to "photo".
    if (cleaned.length() == 0) {
      return "photo";
    }
    return cleaned;
  }

  public static String replaceInvalidChars(String str) throws IOException {
    StringBuilder sb = new StringBuilder();
    int length = str.length();
    int i = 0;
    while (i < length) {
      char charAt = str.charAt(i);
      if (!Character.isISOControl(charAt)) {
        sb.append(charAt);
      }
      i++;
    }
    String sb2 = sb.toString();
    ArrayList arrayList = new ArrayList(sb2.length());
    for (i = 0; i < sb2.length(); i++) {
      char charAt2 = sb2.charAt(i);
      // Each of / \ : * ? " < > | becomes an underscore.
      if ("/\\:*?\"<>|".indexOf(charAt2, 0) >= 0) {
        charAt2 = '_';
      }
      arrayList.add(Character.valueOf(charAt2));
    }
    // A limit of -1 means nothing is truncated. The joined text is then trimmed, so " a:b\n "
    // becomes "a_b".
    return StringsKt.trim((CharSequence) CollectionsKt.joinToString(arrayList, "", "", "", -1, "...", null)).toString();
  }

  public static String getExtension(String str) {
    str.getClass();
    int dotIndex = str.lastIndexOf('.');
    // A dot at index 0 or at the end gives no extension, so ".bashrc" and "file." both return
    // empty.
    if (dotIndex <= 0 || dotIndex == str.length() - 1) {
      return "";
    }
    String substring = str.substring(dotIndex + 1);
    int i = 0;
    while (true) {
      if (i >= substring.length()) {
        substring = substring.toLowerCase(Locale.ROOT);
        substring.getClass();
        break;
      }
      char charAt = substring.charAt(i);
      // Any slash, backslash or whitespace after the last dot voids the extension, so "v1.2/x"
      // returns empty.
      if (charAt == '/' || charAt == '\\' || CharsKt.isWhitespace(charAt)) {
        substring = "";
      } else {
        i++;
      }
    }
    return substring;
  }

  /**
   * Unlike sanitizeName, nothing is stripped and an empty result becomes "file". extension is compared
   * with the lowercased extension: ("scan.pdf", "pdf") stays as is and ("scan", "pdf") gives
   * "scan.pdf".
   */
  public static String buildFileName(String name, String extension) throws IOException {
    String cleaned = replaceInvalidChars(name == null ? "" : name);
    if (cleaned.length() == 0) {
      cleaned = "file";
    }
    // ("scan.PDF", "pdf") also stays as is, because getExtension lowercases before the exact
    // comparison.
    if (getExtension(cleaned).equals(extension)) {
      return cleaned;
    }
    return cleaned + "." + extension;
  }

  // Scales the size so that the longer side is at most 2560.
  public static Pair scaleDimensions(int i, int i2) {
    int max = Math.max(i, i2);
    if (max <= 2560) {
      return new Pair(Integer.valueOf(i), Integer.valueOf(i2));
    }
    // For 5120 by 3840 the factor is 0.5, giving 2560 by 1920.
    double d = ((double) 2560) / ((double) max);
    // Rounding can reach zero for a very thin image, so each side is kept at least 1: 10000 by 1
    // gives 2560 by 1.
    return new Pair(
        Integer.valueOf(Math.max(1, (int) Math.round(((double) i) * d))),
        Integer.valueOf(Math.max(1, (int) Math.round(((double) i2) * d))));
  }

  public static boolean startsWith(byte[] bArr, byte[] bArr2) {
    // A prefix longer than the data can never match, and an empty prefix always matches.
    if (bArr.length < bArr2.length) {
      return false;
    }
    for (int i = 0; i < bArr2.length; i++) {
      if (bArr[i] != bArr2[i]) {
        return false;
      }
    }
    return true;
  }
}
