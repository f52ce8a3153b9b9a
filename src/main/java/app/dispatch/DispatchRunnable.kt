/*
 * Packs many unrelated deferred actions into one Runnable. The constructor stores an opcode and
 * two untyped slots, and run() switches on the opcode, casts receiver and payload to the types
 * that branch expects, and acts on whichever thread runs it. Branches share no state of their own;
 * each one works only on the objects it was given. A caller must pair each opcode with objects of
 * the matching types, because a mismatch surfaces as a ClassCastException inside run(), not at
 * construction. Opcodes 0 to 23 are listed explicitly, and any other value falls through to the
 * final branch, which sends a message over a platform channel.
 */
package app.dispatch

import analytics.AnalyticsConnector

import util.Preconditions

import android.app.job.JobParameters
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Log

import callbacks.ResultCallback
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.measurement.k0_2
import com.google.android.gms.internal.measurement.p0_2
import com.mapbox.bindgen.Expected
import com.mapbox.common.BatteryMonitorObserver
import com.mapbox.common.LifecycleMonitorAndroid
import com.mapbox.common.LifecycleState
import com.mapbox.common.LifecycleUtils
import com.mapbox.common.LoggingLevel
import com.mapbox.common.MovementInfo
import com.mapbox.common.MovementModeObserver
import com.mapbox.common.battery.AndroidBatteryMonitor
import com.mapbox.common.movement.AndroidMovementMonitor
import com.mapbox.maps.mapbox_maps.LoggingController
import com.mapbox.maps.renderer.RendererError
import com.mapbox.maps.renderer.RendererSetupErrorListener
import com.mapbox.maps.renderer.egl.EGLCore
import com.qonversion.android.sdk.internal.AdvertisingProvider
import completion.Completion
import components.DeferredProvider
import components.ProviderList
import crashlytics.CrashlyticsController
import crashlytics.CrashlyticsCore
import events.Flag
import executors.SettableTask
import executors.ThreadConfig
import firebase.FirebaseAppHolder
import inject.Provider

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.firebase.crashlytics.FlutterError

import java.util.HashSet
import java.util.LinkedList
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

import keys.KeySanitizer
import lifecycle.LifecycleObserver
import messaging.MessageChannel
import profile.AsyncHandlers
import profile.ProfileTask
import replies.ReplyHandler
import reports.ReportSender
import tasks.TaskRunnable
import transport.DeliveryRuntime
import transport.Priority
import updates.ItemRegistry
import updates.UpdateFeature
import updates.UpdateGroup
import webview.WebViewChannel
import work.TaskRef

/**
 * Runs one of several deferred actions, selected by [opcode], on [receiver] and [payload].
 */
public class DispatchRunnable(
    val receiver: Any?,
    val opcode: Int,
    val payload: Any?,
) : Runnable {

    /**
     * Opcode 18: the id is passed through KeySanitizer with the limit 1024, and only the sanitized
     * form is compared and stored; a background TaskRunnable with code 18 is queued only when that
     * stored value actually changes.
     */
    private fun updateUserId() {
        val controller = receiver as CrashlyticsController
        val userId = payload as String?
        val metadata = controller.core.userMetadata
        val sanitized = KeySanitizer.sanitize(1024, userId)
        val userIdRef = metadata.userId
        // Compare and set run under the reference's lock, so two concurrent updates cannot both
        // read the old value and both schedule work; an equal value returns early and submits
        // nothing.
        synchronized(userIdRef) {
            val current = userIdRef.reference
            if (sanitized == current) {
                return
            }
            userIdRef.set(sanitized, true)
        }
        metadata.workers.background.submit(TaskRunnable(metadata, 18))
    }

    /**
     * Each branch casts receiver and payload independently, so the cast types listed in a branch
     * are the contract a caller must meet for that opcode.
     */
    override fun run() {
        when (opcode) {
            0 -> (receiver as TypefaceLoader).onTypefaceRetrieved(payload as Typeface?)
            1 -> {
                // The start action runs before the feature becomes active, and onUpdate fires only
                // after activeFeature is assigned, so update listeners see the new feature.
                val group = receiver as UpdateGroup
                val feature = payload as UpdateFeature
                feature.startAction.run()
                group.activeFeature = feature
                group.onUpdate.run()
            }
            2 -> {
                val registry = receiver as ItemRegistry
                val group = payload as UpdateGroup
                synchronized(registry) {
                    // The snapshot is taken before this group is added to waitingGroups, so the
                    // loop below refreshes only groups that were already waiting, while this group
                    // is refreshed once on its own.
                    val waiting = HashSet(registry.waitingGroups)
                    registry.runningGroups.remove(group)
                    registry.waitingGroups.add(group)
                    val feature = group.activeFeature
                    val handle = feature?.handle
                    // A group whose feature is missing, has no handle, or has an inactive source
                    // loses its entry in groupsByKey, provided its feature has a key.
                    if (feature == null || handle == null || !handle.source.isActive()) {
                        if (group.activeFeature?.key() != null) {
                            registry.groupsByKey.remove(group.activeFeature?.key())
                        }
                    }
                    registry.refresh(group)
                    for (other in waiting) {
                        registry.refresh(other)
                    }
                }
            }
            // Opcodes 3 to 10 only forward both values to static helpers, and their behavior lives
            // entirely in those helpers.
            3 -> LifecycleMonitorAndroid.b(receiver as Map.Entry<*, *>, payload as LifecycleState)
            4 -> LifecycleUtils.c(receiver as LifecycleObserver, payload as LifecycleState)
            5 -> AndroidBatteryMonitor.a(receiver as BatteryMonitorObserver, payload as Expected<Any?, Any?>)
            6 -> AndroidMovementMonitor.a(receiver as MovementModeObserver, payload as MovementInfo)
            7 -> LoggingController.a(receiver as LoggingLevel, payload as String)
            8 -> EGLCore.a(receiver as HashSet<Any?>, payload as RendererError)
            9 -> EGLCore.b(receiver as LinkedList<Any?>, payload as RendererSetupErrorListener)
            10 -> AdvertisingProvider.a(receiver as Context, payload as AdvertisingProvider.Callback?)
            11 -> {
                val deferred = receiver as DeferredProvider
                val provider = payload as Provider<Any?>?
                if (deferred.delegate !== DeferredProvider.EMPTY_PROVIDER) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                val handler = synchronized(deferred) {
                    val pending = deferred.handler
                    deferred.handler = null
                    deferred.delegate = provider
                    pending
                }
                // The non-null assertion throws NullPointerException if no handler was pending
                // when the delegate was set.
                handler!!.handle(provider)
            }
            12 -> {
                val providers = receiver as ProviderList
                val provider = payload as Provider<Any?>
                synchronized(providers) {
                    // A null values list means the set is not yet resolved, so the provider is
                    // queued in pending; otherwise it is resolved at once through get() and its
                    // value added.
                    if (providers.values == null) {
                        providers.pending.add(provider)
                    } else {
                        providers.values.add(provider.get())
                    }
                }
            }
            13 -> {
                val flag = payload as Flag
                val enabled = flag.change.enabled
                // The shared connector instance is read under the class lock and checked with
                // Preconditions.checkNotNull before use, while the enabled flag is read before the
                // lock is taken.
                synchronized(AnalyticsConnector::class.java) {
                    val connector = AnalyticsConnector.instance
                    Preconditions.checkNotNull(connector)
                    val measurement = connector.sdk.delegate as p0_2
                    measurement.b(k0_2(measurement, enabled))
                }
            }
            14 -> {
                val config = receiver as ThreadConfig
                // The priority and optional StrictMode policy are set on the current thread and
                // never restored, so they also apply to later work on that thread.
                android.os.Process.setThreadPriority(config.threadPriority)
                val policy = config.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (payload as Runnable).run()
            }
            15 -> {
                val callable = receiver as Callable<*>
                val future = (payload as TaskRef).future as SettableTask
                // Either the callable's result or any thrown Exception completes the future; an
                // Error is not caught and escapes run().
                try {
                    future.set(callable.call())
                } catch (e: Exception) {
                    future.setException(e)
                }
            }
            16 -> (receiver as CrashlyticsCore).putFlag(payload as String?, false)
            17 -> {
                val controller = receiver as CrashlyticsController
                val crashlyticsCore = controller.core
                val counters = controller.onDemandCounter
                // The counters are copied into internal keys before handling, so the report
                // carries current totals; for example, 3 recorded and 1 dropped are stored as the
                // strings "3" and "1".
                crashlyticsCore.setInternalKey(
                    "com.crashlytics.on-demand.recorded-exceptions",
                    counters.recordedCount.get().toString(),
                )
                crashlyticsCore.setInternalKey(
                    "com.crashlytics.on-demand.dropped-exceptions",
                    counters.droppedCount.get().toString(),
                )
                val thread = Thread.currentThread()
                val settings = crashlyticsCore.settingsProvider
                // Without a settings provider, only a warning is logged and the error is not
                // handled at all.
                if (settings == null) {
                    Log.w("FirebaseCrashlytics", "settingsProvider not set", null)
                } else {
                    crashlyticsCore.handleUncaughtException(settings, thread, payload as FlutterError?, true)
                }
            }
            18 -> updateUserId()
            19 -> {
                // The app name may be null and is passed to getInstance unchanged.
                val appName = receiver as String?
                val completion = payload as Completion<Any?>
                try {
                    val app = FirebaseAppHolder.getInstance(appName)
                    try {
                        app.delete()
                    } catch (e: IllegalStateException) {
                        // An IllegalStateException from delete() does not fail the request.
                    }
                    // The result is set even when delete() threw IllegalStateException, while any
                    // other exception, including one from getInstance, goes to setException.
                    completion.setResult(null)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            20 -> FlutterFirebasePluginRegistry.b(receiver as FirebaseAppHolder, payload as Completion<Any?>)
            21 -> {
                // On API 28 and above the handler comes from AsyncHandlers.create, and below that
                // a plain Handler on the main looper is used.
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    AsyncHandlers.create(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // The delay is 5000 ms plus a random 0 to 999 ms, so nextInt returning 250
                // schedules the task after 5250 ms.
                val delay = Random().nextInt(1000)
                handler.postDelayed(ProfileTask(payload as Context?, 0), (delay + 5000).toLong())
            }
            22 -> {
                val sender = receiver as ReportSender
                try {
                    val holder = sender.contextHolder
                    // A copy of the holder's context at HIGHEST priority is uploaded with the
                    // argument 1.
                    val context = holder.value.withPriority(Priority.HIGHEST)
                    DeliveryRuntime.getInstance().uploader.upload(context, 1)
                } catch (e: Exception) {
                    // Upload failures are ignored; the latch is released either way.
                }
                (payload as CountDownLatch).countDown()
            }
            23 -> {
                (receiver as JobInfoSchedulerService).jobFinished(payload as JobParameters?, false)
            }
            else -> {
                // Any other opcode treats receiver as a web view channel and sends the list of
                // channel and message on the named channel, routing the reply to a ReplyHandler
                // with code 24 that wraps a ResultCallback created with 2.
                val callback = ResultCallback(2)
                val channel = receiver as WebViewChannel
                val api = channel.api
                val registrar = api.registrar
                val codec = registrar.codec()
                MessageChannel(
                    registrar.messenger,
                    "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                    codec,
                    null,
                ).send(listOf(channel, payload as String), ReplyHandler(callback, 24))
            }
        }
    }
}
