/*
 * Opens a phone maker's auto-start or permission settings screen for this app. Build.BRAND picks a
 * brand, with realme treated as oppo and redmi as xiaomi, and each brand has its own ordered list
 * of candidate screens. openAutoStartSettings tries the candidates through tryStartActivity or
 * launchAppForPackage and stops at the first one that launches. If every candidate fails, it opens
 * the tutorial screen through showPermissionDialog. isAutoStartSettingAvailable tells a caller
 * beforehand whether the brand is one it reports as supported, and isActivityPresent checks
 * whether an installed package declares a given activity.
 */
package app.profile

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.PermissionTutorialActivity
import com.zipoapps.premiumhelper.PremiumHelper

object AutoStartPermissionHelper {
    /**
     * Compares each declared activity's name exactly with componentName, which must be the fully
     * qualified class name. A package that is not installed throws NameNotFoundException, which is
     * caught, so the result is false.
     */
    fun isActivityPresent(context: Context, componentPackage: String, componentName: String): Boolean {
        try {
            val activities = context.packageManager
                .getPackageInfo(componentPackage, PackageManager.GET_ACTIVITIES)
                .activities
            for (activity in activities) {
                if (activity.name == componentName) {
                    return true
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    // True when this device's brand has a known auto-start settings screen
    fun isAutoStartSettingAvailable(activity: Context): Boolean {
        var manufacturer = Build.BRAND
        // Folding these sub-brands into their parent brand lets them share the parent's checks
        // here and its branch in openAutoStartSettings.
        if (manufacturer.equals("realme", ignoreCase = true)) manufacturer = "oppo"
        if (manufacturer.equals("redmi", ignoreCase = true)) manufacturer = "xiaomi"

        // Xiaomi, huawei, honor and tecno count as available without any check, while oppo counts
        // only when the ColorOS startup list activity is installed. Vivo, meizu, samsung, letv and
        // smartisan have branches in openAutoStartSettings but give false here.
        return manufacturer.equals("xiaomi", ignoreCase = true) ||
            (manufacturer.equals("oppo", ignoreCase = true) &&
                isActivityPresent(activity, "com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")) ||
            manufacturer.equals("huawei", ignoreCase = true) ||
            manufacturer.equals("honor", ignoreCase = true) ||
            manufacturer.equals("tecno", ignoreCase = true)
    }

    /**
     * Each brand branch chains its candidates with && on negated results, so evaluation stops at
     * the first launch that succeeds. For example, on xiaomi a working AutoStartManagementActivity
     * means the security center app is never launched. A brand with no branch here does nothing at
     * all, not even the tutorial.
     */
    fun openAutoStartSettings(activity: Activity) {
        var manufacturer = Build.BRAND
        Log.e("Manufacturer", manufacturer.toString())
        if (manufacturer.equals("realme", ignoreCase = true)) manufacturer = "oppo"
        if (manufacturer.equals("redmi", ignoreCase = true)) manufacturer = "xiaomi"

        if (manufacturer.equals("huawei", ignoreCase = true) || manufacturer.equals("honor", ignoreCase = true)) {
            if (!tryStartActivity(activity, buildComponentIntent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")) &&
                !tryStartActivity(activity, buildComponentIntent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")) &&
                !tryStartActivity(activity, buildComponentIntent("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")) &&
                !tryStartActivity(activity, buildComponentIntent("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")) &&
                !launchAppForPackage(activity, "com.huawei.systemmanager")
            ) {
                showPermissionDialog(activity)
            }
        } else if (manufacturer.equals("xiaomi", ignoreCase = true)) {
            if (!tryStartActivity(activity, buildComponentIntent("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")) &&
                !launchAppForPackage(activity, "com.miui.securitycenter")
            ) {
                showPermissionDialog(activity)
            }
        } else if (manufacturer.equals("oppo", ignoreCase = true)) {
            // When the ColorOS startup list activity is missing, the oppo branch does nothing, so
            // no candidate is tried and the tutorial is not shown.
            if (isActivityPresent(activity, "com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")) {
                // The first oppo candidate is in a different package from the presence check
                // above, and it carries this app's package name as an extra.
                val intent = buildComponentIntent("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity")
                intent.putExtra("com.jaldalix.familytracker.gps.locationtracker.forandroid", activity.packageName)
                if (!tryStartActivity(activity, intent) &&
                    !tryStartActivity(activity, buildComponentIntent("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")) &&
                    !launchAppForPackage(activity, "com.coloros.phonemanager") &&
                    !launchAppForPackage(activity, "com.oppo.safe") &&
                    !launchAppForPackage(activity, "com.coloros.oppoguardelf") &&
                    !launchAppForPackage(activity, "com.coloros.safecenter")
                ) {
                    showPermissionDialog(activity)
                }
            }
        } else if (manufacturer.equals("vivo", ignoreCase = true)) {
            val model = Build.MODEL
            val intent = Intent()
            // Unlike the other candidates, this vivo intent names its target by both class and
            // action and passes the package under the key packagename.
            intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
            intent.putExtra("packagename", activity.packageName)
            intent.setAction("secure.intent.action.softPermissionDetail")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            if (!tryStartActivity(activity, intent) &&
                !tryStartActivity(activity, buildComponentIntent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")) &&
                !launchAppForPackage(activity, "com.vivo.permissionmanager") &&
                !launchAppForPackage(activity, "com.iqoo.secure")
            ) {
                showPermissionDialog(activity)
            }
        } else if (manufacturer.equals("tecno", ignoreCase = true)) {
            if (!tryStartActivity(activity, buildComponentIntent("com.transsion.phonemaster", "com.cyin.himgr.autostart.AutoStartActivity")) &&
                !launchAppForPackage(activity, "com.cyin.himgr.autostart.AutoStartActivity")
            ) {
                showPermissionDialog(activity)
            }
        } else if (manufacturer.equals("meizu", ignoreCase = true)) {
            if (!tryStartActivity(activity, buildComponentIntent("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity")) &&
                !tryStartActivity(activity, buildComponentIntent("com.meizu.safe", "com.meizu.safe.permission.PermissionMainActivity")) &&
                !launchAppForPackage(activity, "com.meizu.safe")
            ) {
                showPermissionDialog(activity)
            }
        } else if (manufacturer.equals("samsung", ignoreCase = true)) {
            if (!tryStartActivity(activity, buildComponentIntent("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity")) &&
                !tryStartActivity(activity, buildComponentIntent("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity")) &&
                !launchAppForPackage(activity, "com.samsung.android.sm") &&
                !launchAppForPackage(activity, "com.samsung.android.sm_cn")
            ) {
                showPermissionDialog(activity)
            }
        } else if (manufacturer.equals("letv", ignoreCase = true)) {
            if (!tryStartActivity(activity, buildComponentIntent("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")) &&
                !launchAppForPackage(activity, "com.letv.android.letvsafe")
            ) {
                showPermissionDialog(activity)
            }
        } else if (manufacturer.equals("smartisan", ignoreCase = true)) {
            if (!launchAppForPackage(activity, "com.smartisanos.security")) {
                showPermissionDialog(activity)
            }
        }
    }

    /**
     * Success means only that startActivityForResult did not throw. Catching Throwable turns a
     * missing activity or a refused launch into false, so the caller moves on to its next
     * candidate. Request code 1000 is the same for every launch made from this object.
     * ignoreNextAppStart is called only after a launch that did not throw.
     */
    fun tryStartActivity(activity: Activity, intent: Intent): Boolean {
        return try {
            activity.startActivityForResult(intent, 1000)
            PremiumHelper.getInstance().ignoreNextAppStart()
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * getLaunchIntentForPackage gives null when the package is not installed or has no launchable
     * activity. That case returns false without starting anything.
     */
    fun launchAppForPackage(activity: Activity, packageName: String): Boolean {
        return try {
            val launchIntent = activity.packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivityForResult(launchIntent, 1000)
                PremiumHelper.getInstance().ignoreNextAppStart()
                true
            } else {
                false
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Builds an explicit intent for a class in another app and adds FLAG_ACTIVITY_NEW_TASK, so the
     * screen opens in its own task.
     */
    fun buildComponentIntent(packageName: String, className: String): Intent {
        val intent = Intent()
        intent.component = ComponentName(packageName, className)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * Each brand branch calls this once all of its candidates have failed.
     */
    fun showPermissionDialog(activity: Activity) {
        try {
            // The brand tutorial explains how to allow auto-start by hand. A failure to open it is
            // logged and swallowed, so the settings flow never crashes here.
            activity.startActivity(Intent(activity, PermissionTutorialActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
