// Stand-in for the Pgyer SDK (not served by Maven Central): a build on the update server.
package com.pgyer.pgyersdk.model

/**
 * The newest build of an app as the update server describes it.
 */
class CheckSoftModel(
    /** Build number, compared with the installed version code. */
    val buildVersionNo: String,
    /** Version name shown to the user. */
    val versionName: String,
    /** What changed in this build. */
    val notes: String,
    /** Where the package file is downloaded from. */
    val downloadUrl: String
)
