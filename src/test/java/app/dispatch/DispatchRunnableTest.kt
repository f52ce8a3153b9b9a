/*
 * Checks DispatchRunnable by opcode under Robolectric: each run builds a fresh runnable from a
 * receiver, an opcode and a payload and runs it on the calling thread, and the assertions read the
 * effect back from receivers, payloads, the shadow log, files, the main looper or shared
 * singletons.
 */
package app.dispatch

import analytics.AnalyticsConnector
import android.graphics.Typeface
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.provider.Settings
import android.util.Log
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.measurement.p0_2
import com.mapbox.bindgen.Expected
import com.mapbox.common.*
import com.mapbox.maps.renderer.*
import com.qonversion.android.sdk.internal.AdvertisingProvider
import completion.Completion
import components.*
import crashlytics.*
import events.Flag
import executors.*
import firebase.FirebaseAppHolder
import inject.Provider
import io.flutter.plugins.firebase.crashlytics.FlutterError
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.LinkedList
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import lifecycle.LifecycleObserver
import messaging.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import reports.ReportSender
import transport.*
import updates.*
import webview.WebViewChannel
import work.TaskRef
import workers.Workers

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun run(receiver: Any?, opcode: Int, payload: Any?) = DispatchRunnable(receiver, opcode, payload).run()

    /**
     * Builds a group keyed by key whose source always answers active, with an onUpdate that does
     * nothing.
     */
    private fun group(key: String, active: Boolean) =
        UpdateGroup {}.apply { activeFeature = UpdateFeature({}, UpdateFeature.Handle(UpdateSource { active }), key) }

    @Test
    fun typefaceAndUpdates() {
        var typeface: Typeface? = null
        // Opcode 0 hands the payload typeface itself to the callback.
        run(TypefaceLoader { typeface = it }, 0, Typeface.DEFAULT_BOLD)
        assertSame(Typeface.DEFAULT_BOLD, typeface)

        val seen = ArrayList<UpdateFeature?>()
        lateinit var updated: UpdateGroup
        updated = UpdateGroup { seen.add(updated.activeFeature) }
        val feature = UpdateFeature({ seen.add(updated.activeFeature) }, null, "k")
        run(updated, 1, feature)
        // Both lambdas record updated's activeFeature; one runs before it is set and one after,
        // giving [null, feature].
        assertEquals(listOf(null, feature), seen)

        val registry = ItemRegistry()
        val (stopped, kept, waiting) = listOf(group("a", false), group("b", true), group("c", true))
        registry.runningGroups += listOf(stopped, kept)
        registry.waitingGroups += waiting
        registry.groupsByKey += mapOf("a" to stopped, "b" to kept)
        run(registry, 2, stopped)
        run(registry, 2, kept)
        // Afterwards the inactive group has moved to waiting and lost key a, kept stays running
        // under b, and the active waiting group is promoted and indexed under c.
        assertEquals(setOf(kept, waiting) to setOf(stopped), registry.runningGroups to registry.waitingGroups)
        assertEquals(mapOf("b" to kept, "c" to waiting), registry.groupsByKey)
    }

    @Test
    fun outsideCalls() {
        val seen = ArrayList<Any?>()
        val observer = LifecycleObserver { seen.add(it) }
        // Opcode 3 takes a map entry whose key is the observer; opcode 4 takes the observer
        // itself.
        run(mapOf(observer to 1).entries.first(), 3, LifecycleState.FOREGROUND)
        run(observer, 4, LifecycleState.BACKGROUND)
        val battery = Expected<Any?, Any?>(null, 80)
        run(BatteryMonitorObserver { seen.add(it) }, 5, battery)
        val movement = MovementInfo("walking")
        run(MovementModeObserver { seen.add(it) }, 6, movement)
        run(LoggingLevel.WARNING, 7, "tile failed")
        val listener = RendererSetupErrorListener { seen.add(it) }
        // Opcode 8 gives one error to each listener of a set; opcode 9 gives each error of a list
        // to one listener.
        run(hashSetOf<Any?>(listener), 8, RendererError.NO_DISPLAY)
        run(LinkedList<Any?>(listOf(RendererError.NO_CONTEXT)), 9, listener)
        // Seeds Robolectric's secure settings so that opcode 10 answers the callback with
        // device-1.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        run(context, 10, AdvertisingProvider.Callback { seen.add(it) })
        val expected = listOf(LifecycleState.FOREGROUND, LifecycleState.BACKGROUND, battery, movement,
            RendererError.NO_DISPLAY, RendererError.NO_CONTEXT, "device-1")
        assertEquals(expected, seen)
        val log = ShadowLog.getLogsForTag("Mapbox").single()
        assertEquals(Log.WARN to "tile failed", log.type to log.msg)

        val completion = Completion<Any?>()
        // Constructing the holder registers the app; opcode 20 completes the payload with the
        // app's name.
        run(FirebaseAppHolder("named"), 20, completion)
        assertEquals("named", completion.get())
        val service = Robolectric.setupService(JobInfoSchedulerService::class.java)
        // Opcode 23 needs no payload and must finish the service's job.
        run(service, 23, null)
        assertTrue(shadowOf(service).isJobFinished)
    }

    @Test
    fun providersAnalyticsAndThreads() {
        val handled = ArrayList<Any?>()
        val deferred = DeferredProvider { handled.add(it) }
        val provider = Provider<Any?> { "value" }
        run(deferred, 11, provider)
        // Opcode 11 stores the provider as delegate and also passes it to the handler; a second
        // call throws.
        assertEquals(listOf(provider, provider), handled + deferred.delegate)
        val again = assertThrows(IllegalStateException::class.java) { run(deferred, 11, provider) }
        assertEquals("provide() can be called only once.", again.message)

        val (queued, resolved) = listOf(ProviderList(null), ProviderList(ArrayList()))
        run(queued, 12, provider)
        run(resolved, 12, provider)
        // Null values means unresolved, so the provider is queued; otherwise its get() result,
        // value, is appended.
        assertEquals(listOf(provider) to listOf("value"), queued.pending to resolved.values)

        AnalyticsConnector.instance = null
        assertThrows(NullPointerException::class.java) { run(null, 13, Flag(Flag.Change(true))) }
        val measurement = p0_2()
        AnalyticsConnector.instance = AnalyticsConnector(AnalyticsConnector.Sdk(measurement))
        // With a connector set, each flag's enabled value reaches the p0_2 behind its SDK; without
        // one, opcode 13 throws.
        val enabled = listOf(true, false).map { run(null, 13, Flag(Flag.Change(it))); measurement.enabled }
        assertEquals(listOf(true, false), enabled)

        val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().build()
        val states = ArrayList<Any>()
        // A fresh thread keeps priority and policy changes off the test thread.
        thread {
            fun state() = listOf(Process.getThreadPriority(Process.myTid()), "${StrictMode.getThreadPolicy()}")
            run(ThreadConfig(10, policy), 14, Runnable { states.add(state()) })
            states.add(state())
            run(ThreadConfig(5, null), 14, Runnable {})
            states.add(state())
        }.join()
        // Opcode 14 sets priority and policy before running the payload and leaves them set; a
        // null policy keeps the current one, giving 5 with the first policy.
        assertEquals(listOf(listOf(10, "$policy"), listOf(10, "$policy"), listOf(5, "$policy")), states)

        val (task, failed) = listOf(SettableTask(), SettableTask())
        val failure = IllegalArgumentException()
        run(Callable { 42 }, 15, TaskRef(task))
        run(Callable { throw failure }, 15, TaskRef(failed))
        // Opcode 15 completes the task with the callable's 42 or with its throwable, which get()
        // wraps in ExecutionException, hence cause.
        assertEquals(42 to failure, task.get() to runCatching { failed.get() }.exceptionOrNull()?.cause)
    }

    @Test
    fun crashReportingAndApps() {
        val file = File(context.filesDir, "user-id")
        val core = CrashlyticsCore(UserMetadata(file, Workers()))
        run(core, 16, "collect")
        // Opcode 16 stores the key's flag as false.
        assertEquals(false, core.flags["collect"])

        val controller = CrashlyticsController(core)
        controller.onDemandCounter.recordedCount.set(3)
        controller.onDemandCounter.droppedCount.set(1)
        val error = FlutterError("boom")
        run(controller, 17, error)
        // Without settingsProvider, opcode 17 logs this message and adds no report, as the single
        // report below shows.
        assertEquals("settingsProvider not set", ShadowLog.getLogsForTag("FirebaseCrashlytics").single().msg)
        core.settingsProvider = Any()
        run(controller, 17, error)
        val report = core.reports.single()
        // Set after the report was taken, this key stays out of report.keys, which holds the keys
        // copied at report time.
        core.setInternalKey("after", "")
        val keys = mapOf("com.crashlytics.on-demand.recorded-exceptions" to "3", "com.crashlytics.on-demand.dropped-exceptions" to "1")
        assertEquals(listOf(keys, error, true), listOf(report.keys, report.error, report.onDemand))

        val userId = "u".repeat(1024)
        // The padded, over-long ID trims and cuts to exactly 1024 u's; sending that same ID again
        // writes nothing, so the file keeps unchanged.
        val written = listOf("  ${userId}extra ", userId).map {
            run(controller, 18, it)
            // An empty task on the single-thread executor finishes only after the earlier queued
            // write, so the file is read after it is written.
            core.userMetadata.workers.background.submit {}.get()
            file.readText().also { file.writeText("unchanged") }
        }
        assertEquals(listOf(userId, "unchanged"), written)

        FirebaseAppHolder("deleted")
        val (deleted, unknown) = listOf(Completion<Any?>(), Completion<Any?>())
        // Given the same name twice, opcode 19 completes the first payload with null and the
        // second exceptionally.
        run("deleted", 19, deleted)
        run("deleted", 19, unknown)
        assertNull(deleted.get())
        assertTrue(unknown.isCompletedExceptionally)
    }

    @Test
    fun profileDeliveryAndChannel() {
        val marker = File(context.filesDir, "profile-installed")
        run(null, 21, context)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999))
        // The marker write is delayed on the main looper: it is absent after 4999 ms and present
        // after 6000 ms, so the delay lies in (4999, 6000].
        assertFalse(marker.exists())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001))
        assertEquals(context.packageName, marker.readText())

        val latch = CountDownLatch(2)
        run(ReportSender(lazy { DeliveryContext("backend") }), 22, latch)
        run(ReportSender(lazy { throw IllegalStateException() }), 22, latch)
        // Only the good context is uploaded, raised to HIGHEST with attempt 1, yet both senders
        // count the latch down.
        assertEquals(listOf(DeliveryContext("backend", Priority.HIGHEST) to 1), DeliveryRuntime.getInstance().uploader.uploads)
        assertEquals(0, latch.count)

        val encoded = ByteBuffer.allocate(1)
        val sent = ArrayList<Any?>()
        val replies = mutableListOf(listOf("bad", "no page", null), listOf(null), null)
        val messenger = Messenger { name, bytes, reply -> sent.addAll(listOf(name, bytes)); reply!!.reply(replies.removeAt(0)) }
        val codec = MessageCodec { sent.add(it); encoded }
        val channel = WebViewChannel(WebViewChannel.Api(WebViewChannel.Registrar(messenger, codec)))
        repeat(3) { run(channel, 99, "hi") }
        val name = "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage"
        // The codec first receives [channel, "hi"], then the messenger gets the postMessage
        // channel name and the encoded buffer.
        assertEquals(listOf(listOf(channel, "hi"), name, encoded), sent.take(3))
        val logged = ShadowLog.getLogsForTag("JavaScriptChannel").map { it.throwable.message }
        // The list of more than one element fails as "bad: no page", [null] succeeds and logs
        // nothing, and the null reply fails as channel-error.
        assertEquals(listOf("bad: no page", "channel-error"), logged)
    }
}
