// The updater's host API (DependencyContainer kind 8): download a release, check it and hand it to the installer.
package unnamed

interface UpdateApi {
    suspend fun downloadAndInstall(apkPath: String, expectedHash: String)
}
