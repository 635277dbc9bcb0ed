package com.evvavel.rds

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.system.exitProcess

/**
 * The start: Robolectric is the host. It launches the launcher, RoadbookLibrary, against the backend replacement's
 * data, signs in on the stand-in sign-in screen as a person would (the email typed, the Google button pressed), lets
 * the main looper run until the list has come, prints the text on screen and saves target/start.png.
 * Run with `mvn -q test -Dtest=Start` (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Start {
    @Test
    fun start() {
        val library = TestSupport.openLibrary("rider@example.com")
        val list = library.findViewById<RecyclerView>(R.id.rvRbList)
        // Requires laid-out children as well as items, so the screenshot has rows on it.
        TestSupport.idleUntil { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        // the screen settles: images decode on background threads and come back after short delays
        repeat(30) {
            // idleFor advances the looper clock to release delayed posts, and the sleep gives
            // background decoders real time; 30 × 100 ms is about 3 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }

        val root = library.window.decorView
        println("START: ${library.javaClass.simpleName} on screen:")
        printText(root)
        // The bitmap has the decor view's size, which follows from the w411dp-h891dp qualifiers.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("START: screenshot target/start.png")
    }

    private fun printText(view: View) {
        // A hidden view is skipped along with its children, so only text visible on screen is
        // printed.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) printText(view.getChildAt(i))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the test outside Maven; the exit code is 0 on success and 1 on any failure.
            val result = JUnitCore().run(Start::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
