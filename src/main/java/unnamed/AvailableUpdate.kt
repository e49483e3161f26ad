// A release the updater may install: its file on the update server (name, size, SHA-256).
package unnamed

class AvailableUpdate(@JvmField val release: FileInfo)
