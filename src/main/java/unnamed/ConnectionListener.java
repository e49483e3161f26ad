/*
 * Callbacks for a changed integer status and for a ready signal.
 */
package unnamed;

public interface ConnectionListener {
  void onStatusChanged(int status);

  void onReady();
}
