/*
 * Launches whichever activity the package manager resolves for the launcher intent, the way the
 * home screen would. It then advances the main looper's clock by four seconds so timed intro work
 * runs to its end, and checks that the team inputs and the sport and scoreboard buttons are
 * visible. Finally it draws the decor view into a bitmap and saves it as a PNG under target.
 * NATIVE graphics mode makes the draw produce real pixels, and the qualifiers fix the window size
 * of the picture.
 */
package com.lorrinia.scoreboard3

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.lorrinia.playcam.R
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandIns

/**
 * Starts the app as the launcher does (the stand-in platform running) and writes a picture of the first screen to
 * target/screen-main.png. README: `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp")
class StartApp {
    @Test
    fun launcherIntentOpensTheSetupScreen() {
        // Reading StandIns.platform first means the platform is running before the screen opens
        // and calls it.
        StandIns.platform
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the test when no activity, or more than one, answers the launcher intent.
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        assertEquals("com.lorrinia.scoreboard3.ui.MainActivity", info.name)
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(info.name) as Class<Activity>
        // setup() takes the activity through create, start and resume, so its views are laid out;
        // use closes the controller when the block ends.
        Robolectric.buildActivity(screen, launcher.setClassName(app, info.name)).setup().use { controller ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // past the wordmark intro
            val activity = controller.get()
            for (id in intArrayOf(R.id.homeTeamInput, R.id.awayTeamInput, R.id.sportSelectButton, R.id.openScoreboardButton)) {
                val view = activity.findViewById<View>(id)
                assertNotNull(view)
                assertEquals(View.VISIBLE, view.visibility)
            }
            val root = activity.window.decorView
            // The bitmap takes the decor view's laid-out size, which comes from the w400dp-h860dp
            // qualifiers.
            val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(picture))
            // mkdirs makes sure the target folder exists before the PNG is opened for writing.
            File("target").mkdirs()
            File("target/screen-main.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
