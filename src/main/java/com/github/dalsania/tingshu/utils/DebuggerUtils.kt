/*
 * Stops a release build that has been made debuggable. It compares the app's debuggable flag with
 * the subject of the certificates the package is signed with, and throws SecurityException when
 * the app is debuggable but none of those certificates is the SDK debug certificate.
 */
package com.github.dalsania.tingshu.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

object DebuggerUtils {
    /**
     * The subject the SDK debug certificate carries; isDebugBuild compares each signer's subject
     * with it.
     */
    private val DEBUG_SIGNER = X500Principal("CN=Android Debug,O=Android,C=US")

    /**
     * A debug build is one signed with the SDK's debug key. An installed app that is marked
     * debuggable without being such a build has been repackaged, and the action is stopped by
     * throwing.
     */
    fun checkDebuggableInNotDebugModel(context: Context) {
        // Set when the installed manifest marks the app debuggable.
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        if (debuggable && !isDebugBuild(context)) {
            throw SecurityException("debuggable release build")
        }
    }

    @Suppress("DEPRECATION")
    private fun isDebugBuild(context: Context): Boolean {
        // When no signatures come back, the build does not count as a debug build, so a debuggable
        // app then throws.
        val signatures = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures ?: return false
        val factory = CertificateFactory.getInstance("X.509")
        // One debug-signed certificate among several is enough for the build to count as a debug
        // build.
        return signatures.any {
            val cert = factory.generateCertificate(ByteArrayInputStream(it.toByteArray())) as X509Certificate
            cert.subjectX500Principal == DEBUG_SIGNER
        }
    }
}
