/*
 * Immutable description of a file by ABI, name, size and SHA-256 text, compared and hashed field
 * by field.
 */
package unnamed;

public final class FileInfo {
  public final String abi;
  public final String name;
  public final long size;
  public final String sha256;

  public FileInfo(long size, String abi, String name, String sha256) {
    this.abi = abi;
    this.name = name;
    this.size = size;
    this.sha256 = sha256;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof FileInfo) {
      FileInfo other = (FileInfo) obj;
      // abi, name and sha256 are dereferenced without null checks, so all three must be non-null
      // for equals and hashCode to work.
      if (this.abi.equals(other.abi)
          && this.name.equals(other.name)
          && this.size == other.size
          && this.sha256.equals(other.sha256)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int m = (this.abi.hashCode() * 31) + this.name.hashCode();
    // Standard 31-based combination in the field order abi, name, size, sha256, covering the same
    // fields that equals compares.
    return ((Long.valueOf(this.size).hashCode() + (m * 31)) * 31) + this.sha256.hashCode();
  }

  @Override
  public final String toString() {
    return "File(abi=" + this.abi + ", name=" + this.name + ", size=" + this.size + ", sha256=" + this.sha256 + ")";
  }
}
