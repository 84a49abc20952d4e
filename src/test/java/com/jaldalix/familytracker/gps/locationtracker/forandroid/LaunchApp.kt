/*
 * Starts an app activity under Robolectric with native graphics, prints its view hierarchy with
 * ids, sizes, text and visibility, and writes a PNG of the window. launch builds the intent and
 * runs the activity through setup so it reaches the resumed state. It then idles the main looper
 * so posted work runs before the decor view is dumped and drawn.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * "Runs the app": starts the manifest's launcher activity (or the activity named by -Dlaunch=<class>)
 * under Robolectric, prints its view tree and saves target/launch.png.
 * Not matched by Surefire's default includes; run it with: mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val named = System.getProperty("launch")
        // Without the launch property, the manifest's launcher intent is used. A name starting
        // with a dot is taken as relative to the package, so ".Home" becomes the package name
        // followed by ".Home".
        val intent = if (named.isNullOrEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            else Intent().setClassName(app, if (named.startsWith(".")) app.packageName + named else named)
        // asSubclass fails at once if the named class is not an Activity.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Launched ${cls.name} on SDK ${android.os.Build.VERSION.SDK_INT}")
        val root = activity.window.decorView
        dump(root, "")
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either
        // dimension is 0. NATIVE graphics mode is what lets draw put real pixels into it.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/launch.png (${bitmap.width}x${bitmap.height})")
    }

    private fun dump(v: View, indent: String) {
        // Only ids with a nonzero top byte, the resource package, are looked up by name, which
        // skips ids generated at runtime. A failed lookup prints no id.
        val id = if (v.id != View.NO_ID && v.id ushr 24 != 0) runCatching { "#" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val shown = if (v.visibility == View.VISIBLE) "" else " (hidden)"
        println("$indent${v.javaClass.simpleName}$id ${v.width}x${v.height}$text$shown")
        // Children are printed depth first, each level indented two more spaces.
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
