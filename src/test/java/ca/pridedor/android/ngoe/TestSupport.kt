package ca.pridedor.android.ngoe

import android.os.Looper
import backend.BackendServer
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.fail
import ca.pridedor.android.ngoe.helpers.SessionManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import okhttp3.OkHttpClient
import template.api.ApiClient

/**
 * Shared by the tests: starts the backend replacement once per JVM and points the app's API
 * address setting at it, creates Picasso's content provider as a device would, and runs the main
 * looper until a condition holds.
 */
object TestSupport {
    init {
        // Retrofit hands its answers to the main looper only on Android, which it tells by the
        // VM's name, as a device reports it.
        System.setProperty("java.vm.name", "Dalvik")
    }

    var backend: BackendServer = BackendServer.start(0).also { System.setProperty("api.base.url", it.baseUrl()) }
        private set

    /** Runs [block] while the backend is down, then brings it back on the same address. */
    fun whileBackendDown(block: () -> Unit) {
        val port = java.net.URI(backend.baseUrl()).port
        backend.stop()
        try { block() } finally { backend = BackendServer.start(port) }
    }

    fun setUp() {
        backend.reset()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Stores alice's session (the seed's) as the member login stores it. */
    fun storeMember() {
        SessionManager(RuntimeEnvironment.getApplication()).apply {
            setLogin(true)
            setCurrentSession("alice-seed-session")
            setCurrentUsername("alice")
            setCurrentPass("alice-pass")
            setCurrentUserID("1")
            setUserType("user")
        }
    }

    /** Runs the main looper, letting real time pass for the HTTP threads, until [condition] holds. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("condition not met within $timeoutMs ms")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Waits until the app's requests are all answered, then runs what their answers posted. */
    fun waitForAnswers() {
        val dispatcher = (ApiClient.client.callFactory() as OkHttpClient).dispatcher()
        waitUntil { dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
