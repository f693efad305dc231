/*
 * Callable that opens the PackageInstaller session with the stored id and assigns it to the
 * installer's session field.
 */
package com.fenlerel.files.xapk

import android.content.pm.PackageInstaller

class OpenSessionAction(
    private val installer: XApkInstaller,
    private val packageInstaller: PackageInstaller,
    private val sessionId: Int
) : () -> Unit {
    override fun invoke() {
        installer.session = packageInstaller.openSession(sessionId)
    }
}
