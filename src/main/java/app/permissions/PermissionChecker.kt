package app.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Live runtime-permission checks. */
object PermissionChecker {
    @JvmStatic
    fun isGranted(context: Context?, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun hasPermission(context: Context?, permission: String): Boolean = isGranted(context, permission)

    /** True when every permission in [permissions] is granted (an empty array counts as granted). */
    @JvmStatic
    fun hasPermissions(context: Context?, permissions: Array<String>): Boolean =
        permissions.all { isGranted(context, it) }

    @JvmStatic
    fun checkPermissions(context: Context?, permissions: Array<String>): Boolean =
        hasPermissions(context, permissions)
}
