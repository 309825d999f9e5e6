// A stand-in for the device's screen and touch, used by the start (stubs/device/start.sh); it is no more
// than that. It runs MainActivity under Robolectric with the other stand-ins of stubs/ in place (the
// MediaStore provider over a music folder, the lyrics services over a lyrics folder, the paced audio
// output), answers the app's permission request as a user tapping Allow would, then reads commands from
// standard input so that a person can use the app, and prints what each one did. It touches the windows
// with finger events and types through the keyboard's input connection; the app runs in real time
// throughout. Not a test: surefire skips it (its name does not end in Test); main runs it.
package com.example.stubs.device

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.view.children
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import com.example.player.MusicService
import com.example.stubs.audio.PacedAudioTrack
import com.example.stubs.lyrics.LyricsStubServer
import com.example.stubs.mediastore.FolderMediaStore
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = [PacedAudioTrack::class])
class NovaDevice {

    // Only for its clock: Compose's frames (and so its endless animations) run as frame() moves it.
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>
    private var answered: ShadowActivity.PermissionsRequest? = null
    private var startNs = 0L
    private var appMs = 0L

    @Test
    fun run() {
        val musicDir = File(System.getProperty("nova.device.music", "music"))
        val lyricsDir = File(System.getProperty("nova.device.lyrics", "lyrics"))
        FolderMediaStore.install(musicDir)
        val lyrics = LyricsStubServer(lyricsDir)
        val url = lyrics.start()
        System.setProperty("nova.lyrics.lrclib", url)
        System.setProperty("nova.lyrics.ovh", url)
        println("music folder: ${musicDir.absolutePath}; lyrics stand-in: $url over ${lyricsDir.absolutePath}")
        // Android binds the app's media session service when the player's MediaController asks: Robolectric
        // does not, so the service is created here and handed to bindService.
        val app = ApplicationProvider.getApplicationContext<Application>()
        val service = Robolectric.buildService(MusicService::class.java).create()
        val binder = service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java), binder)
        compose.mainClock.autoAdvance = false
        scenario = ActivityScenario.launch(MainActivity::class.java)
        println("started MainActivity")
        startNs = System.nanoTime()
        advance(START_MS)
        println(HELP)
        // As on a device the app keeps running, in real time, while the next command is awaited.
        val lines = LinkedBlockingQueue<String>()
        thread(isDaemon = true) {
            while (true) lines.put(readlnOrNull() ?: "quit")
        }
        val echo = System.console() == null
        while (true) {
            if (!echo) print("> ").also { System.out.flush() }
            var next = lines.poll()
            while (next == null) {
                frame()
                next = lines.poll()
            }
            val line = next.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            if (echo) println("> $line")
            if (line == "quit") break
            try {
                command(line)
            } catch (e: Throwable) {
                println("failed: ${e.message?.lines()?.firstOrNull() ?: e}")
            }
        }
        scenario.close()
        service.destroy()
        lyrics.stop()
        println("bye")
    }

    private fun command(line: String) {
        val name = line.substringBefore(' ')
        val arg = line.substringAfter(' ', "").trim()
        when (name) {
            "tap" -> {
                val node = find(arg)
                touch(node, TAP_MS)
                advance(SETTLE_MS)
                println("tapped ${describe(node)}")
            }
            "longpress" -> {
                val node = find(arg)
                touch(node, ViewConfiguration.getLongPressTimeout() + TAP_MS)
                advance(SETTLE_MS)
                println("long-pressed ${describe(node)}")
            }
            "type" -> {
                val quoted = arg.startsWith("\"")
                val key = if (quoted) arg.drop(1).substringBefore('"') else arg.substringBefore(' ')
                val text = arg.drop(if (quoted) key.length + 2 else key.length).trim()
                val field = find(key, field = true)
                touch(field, TAP_MS)
                advance(SETTLE_MS)
                val view = (field.root as ViewRootForTest).view
                val keyboard = view.onCreateInputConnection(EditorInfo()) ?: error("the field opened no keyboard")
                keyboard.commitText(text, 1)
                advance(SETTLE_MS)
                println("typed \"$text\" into ${describe(field)}")
            }
            "back" -> {
                val top = windows().last()
                val now = SystemClock.uptimeMillis()
                top.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
                top.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
                advance(SETTLE_MS)
                val finished = if (activity().isFinishing) "; the activity finished (the app closed)" else ""
                println("pressed back on the ${label(top)}$finished")
            }
            "recreate" -> {
                scenario.recreate()
                advance(SETTLE_MS)
                println("recreated the activity (as on a configuration change)")
            }
            "wait" -> {
                val ms = arg.toLong()
                advance(ms)
                println("waited $ms ms")
            }
            "screen" -> screen()
            "shot" -> shot(File(arg.ifEmpty { "screen.png" }))
            else -> println("unknown command: $name\n$HELP")
        }
    }

    /** Lets the app run for [ms] more of app time. */
    private fun advance(ms: Long) {
        val end = appMs + ms
        while (appMs < end) frame()
    }

    /**
     * One frame of app time, kept in step with real time (so IO threads and the player's loader get
     * theirs): Compose's frame, the main looper, and the display's pass over each Compose window
     * (Robolectric draws nothing, and Compose lays out as it draws).
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun frame() {
        compose.mainClock.advanceTimeBy(FRAME_MS)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS))
        composeRoots().forEach { it.second.measureAndLayoutForTest() }
        answerPermissionRequest()
        reportStartedActivities()
        appMs += FRAME_MS
        val ahead = appMs - (System.nanoTime() - startNs) / 1_000_000
        if (ahead > 0) Thread.sleep(ahead)
    }

    private fun answerPermissionRequest() {
        val activity = activity()
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (request === answered) return
        answered = request
        val permissions = request.requestedPermissions
        shadowOf(activity.application).grantPermissions(*permissions)
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(
            request.requestCode, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        println("permission request ${permissions.joinToString { it.substringAfterLast('.') }}: tapped Allow")
    }

    /** Each activity the app starts, as Android would show it: a chooser by its title and the text it shares. */
    private fun reportStartedActivities() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: return
            // The permission dialog is answered, and told of, by answerPermissionRequest.
            if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") continue
            @Suppress("DEPRECATION")
            val shown = if (intent.action == Intent.ACTION_CHOOSER) {
                val target = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                "chooser \"${intent.getCharSequenceExtra(Intent.EXTRA_TITLE)}\": ${target?.getStringExtra(Intent.EXTRA_TEXT)}"
            } else {
                listOfNotNull(intent.action, intent.dataString, intent.component?.className).joinToString(" ")
            }
            println("started: $shown")
        }
    }

    private fun activity(): MainActivity {
        lateinit var current: MainActivity
        scenario.onActivity { current = it }
        return current
    }

    /** The windows on screen, bottom first: the activity, then sheets, dialogs and popups. */
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        return views.filterIsInstance<View>().filter { it.isAttachedToWindow && it.windowVisibility == View.VISIBLE }
    }

    private fun label(window: View): String = when {
        window === activity().window.decorView -> "activity"
        holds(window, "BottomSheet") -> "sheet"
        holds(window, "Popup") -> "popup"
        else -> "dialog"
    }

    private fun holds(view: View, name: String): Boolean =
        name in view.javaClass.simpleName || (view as? ViewGroup)?.children?.any { holds(it, name) } == true

    /** The Compose views of the windows on screen, bottom window first. */
    private fun composeRoots(): List<Pair<View, ViewRootForTest>> = windows().flatMap { window ->
        fun composeViews(view: View): List<ViewRootForTest> = listOfNotNull(view as? ViewRootForTest) +
            ((view as? ViewGroup)?.children?.toList().orEmpty().flatMap { composeViews(it) })
        composeViews(window).map { window to it }
    }

    private fun roots(): List<Pair<View, SemanticsNode>> =
        composeRoots().map { (window, root) -> window to root.semanticsOwner.unmergedRootSemanticsNode }

    private fun shows(node: SemanticsNode): Boolean =
        node.layoutInfo.isPlaced && node.boundsInWindow.width > 0f && node.boundsInWindow.height > 0f

    private fun flatten(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { flatten(it) }

    /**
     * The node a command acts on: exact test tag first, then exact text, exact content description, then
     * text and description containing the key; the top window first, and the first node that shows.
     * What is out of sight is scrolled to, as a finger would.
     */
    private fun find(key: String, field: Boolean = false): SemanticsNode {
        require(key.isNotEmpty()) { "say which node: its text or test tag" }
        fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        fun descriptions(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        val rules = listOf<(SemanticsNode) -> Boolean>(
            { it.config.getOrNull(SemanticsProperties.TestTag) == key },
            { key in texts(it) },
            { key in descriptions(it) },
            { n -> texts(n).any { it.contains(key, ignoreCase = true) } },
            { n -> descriptions(n).any { it.contains(key, ignoreCase = true) } }
        )
        fun nodes() = roots().reversed().flatMap { flatten(it.second) }
        fun search(): SemanticsNode? {
            val all = nodes()
            for (rule in rules) {
                val matches = all.filter(rule).mapNotNull { if (field) editable(it) else it }
                return matches.firstOrNull { shows(it) } ?: matches.firstOrNull() ?: continue
            }
            return null
        }
        var node = search()
        // Not composed yet: scroll the lists that show, a screen at a time, until one holds it.
        val lists = if (node != null) emptyList() else nodes().filter { SemanticsActions.ScrollBy in it.config }
            .filter { shows(it) }
        for (list in lists) {
            val vertical = SemanticsProperties.VerticalScrollAxisRange in list.config
            val range = list.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange)
                ?: list.config.getOrNull(SemanticsProperties.HorizontalScrollAxisRange)
            var scrolls = 0
            while (node == null && scrolls++ < MAX_SCROLLS) {
                val before = range?.value?.invoke()
                val page = if (vertical) list.boundsInWindow.height else list.boundsInWindow.width
                scroll(list, if (vertical) Offset(0f, page) else Offset(page, 0f))
                node = search()
                if (range?.value?.invoke() == before) break
            }
        }
        node ?: throw NoSuchElementException("nothing on screen matches \"$key\"")
        if (!shows(node)) {
            // Composed but scrolled out: bring its centre to the centre of the list that holds it.
            val list = generateSequence(node.parent) { it.parent }
                .firstOrNull { SemanticsActions.ScrollBy in it.config }
            if (list != null) {
                val centre = node.positionInWindow + Offset(node.size.width / 2f, node.size.height / 2f)
                val by = centre - list.boundsInWindow.center
                scroll(list, Offset(
                    if (SemanticsProperties.HorizontalScrollAxisRange in list.config) by.x else 0f,
                    if (SemanticsProperties.VerticalScrollAxisRange in list.config) by.y else 0f
                ))
                return search() ?: node
            }
        }
        return node
    }

    private fun scroll(list: SemanticsNode, by: Offset) {
        list.config[SemanticsActions.ScrollBy].action?.invoke(by.x, by.y)
        advance(SETTLE_MS)
    }

    /** The text field a node belongs to (the node itself, or the field around its label or placeholder). */
    private fun editable(node: SemanticsNode): SemanticsNode? =
        generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.SetText in it.config }

    /** A finger on the node's centre for [holdMs], in the node's window. */
    private fun touch(node: SemanticsNode, holdMs: Long) {
        check(shows(node)) { "${describe(node)} is out of sight" }
        val window = (node.root as ViewRootForTest).view.rootView
        val top = windows().last()
        check(window === top) { "${describe(node)} is behind the ${label(top)}" }
        val at = node.boundsInWindow.center
        val down = SystemClock.uptimeMillis()
        fun event(action: Int) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at.x, at.y, 0)
            .apply { source = InputDevice.SOURCE_TOUCHSCREEN }
        window.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN))
        advance(holdMs)
        window.dispatchTouchEvent(event(MotionEvent.ACTION_UP))
    }

    private fun describe(node: SemanticsNode): String {
        val config = node.config
        val parts = mutableListOf<String>()
        config.getOrNull(SemanticsProperties.TestTag)?.let { parts += "[$it]" }
        config.getOrNull(SemanticsProperties.EditableText)?.let { parts += "field \"$it\"" }
        config.getOrNull(SemanticsProperties.Text)?.forEach { parts += "\"$it\"" }
        config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { parts += "($it)" }
        if (parts.isEmpty()) return ""
        config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.let {
            parts += "{${"%.3f".format(it.current)} in ${it.range}}"
        }
        config.getOrNull(SemanticsProperties.ToggleableState)?.let { parts += "<${it.name.lowercase()}>" }
        if (config.getOrNull(SemanticsProperties.Selected) == true) parts += "<selected>"
        if (SemanticsProperties.Disabled in config) parts += "<disabled>"
        if (SemanticsActions.OnClick in config) parts.add(0, "*")
        return parts.joinToString(" ")
    }

    private fun screen() {
        for ((window, root) in roots()) {
            println("-- ${label(window)} --")
            print(root, 0)
        }
        println("(* taps)")
    }

    private fun print(node: SemanticsNode, depth: Int) {
        if (!shows(node)) return
        val line = describe(node)
        if (line.isNotEmpty()) println("  ".repeat(depth + 1) + line)
        node.children.forEach { print(it, if (line.isEmpty()) depth else depth + 1) }
    }

    /** Draws every window on screen into one picture, the activity first, with the dim behind a dialog. */
    private fun shot(file: File) {
        val windows = windows()
        val base = activity().window.decorView
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (window in windows) {
            val params = window.layoutParams as? WindowManager.LayoutParams
            if (window !== base && params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawARGB((params.dimAmount * 255).toInt(), 0, 0, 0)
            }
            // Robolectric leaves every window at 0,0: place it by its gravity as the window manager would.
            val at = Rect()
            Gravity.apply(params?.gravity ?: Gravity.NO_GRAVITY, window.width, window.height,
                Rect(0, 0, base.width, base.height), params?.x ?: 0, params?.y ?: 0, at, base.layoutDirection)
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.path} (${bitmap.width}x${bitmap.height}, ${windows.joinToString(" + ") { label(it) }})")
    }

    companion object {
        private const val FRAME_MS = 16L
        private const val TAP_MS = 50L
        private const val START_MS = 1500L
        private const val SETTLE_MS = 400L
        private const val MAX_SCROLLS = 20
        private val HELP = """
            commands: tap <text|tag> | longpress <text|tag> | type <tag|"label"> <text> | back | recreate |
                      wait <ms> | screen | shot <file.png> | quit
        """.trimIndent()

        /** java ... com.example.stubs.device.NovaDevice MUSIC_DIR LYRICS_DIR */
        @JvmStatic
        fun main(args: Array<String>) {
            args.getOrNull(0)?.let { System.setProperty("nova.device.music", it) }
            args.getOrNull(1)?.let { System.setProperty("nova.device.lyrics", it) }
            val result = JUnitCore().run(Request.method(NovaDevice::class.java, "run"))
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
