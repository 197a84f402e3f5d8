/*
 * Tests drive the app through Robolectric: launch builds MainActivity from the package's launch
 * intent, and send pushes method calls into an engine's messenger and collects the replies in a
 * list. JUnit creates a new instance for each test, so each test launches its own activity and
 * gets a fresh engine and messenger. The assertions pin down the channel contract. Key pairs are
 * base64 of a 65-byte point and a 97-byte private blob, and both peers reach the same shared key.
 * Missing arguments, unknown methods and a destroyed engine get notImplemented, and a rooted build
 * finishes the activity.
 */
package com.zennorel.cable

import android.util.Base64
import com.zennorel.flutter_ecdh.testECDHExchange
import com.zennorel.flutter_ecdh.testKey
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

/**
 * Marker put into the reply list, so a notImplemented answer can be told apart from a success
 * whose value is null.
 */
object NotImplemented

/** Sends a call as the Dart side does and returns the replies it got. */
fun send(messenger: BinaryMessenger, channel: String, method: String, arguments: Any? = null): List<Any?> {
    // Replies are collected as the handler calls back during send. An empty list means the handler
    // gave no reply before send returned.
    val replies = mutableListOf<Any?>()
    messenger.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
        override fun success(result: Any?) { replies.add(result) }
        override fun notImplemented() { replies.add(NotImplemented) }
    })
    return replies
}

/** Starts the app as Android's launcher does. */
fun launch(): ActivityController<MainActivity> {
    // The !! fails the test if the package declares no launcher activity. setup() takes the
    // activity through create, start and resume.
    val intent = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.zennorel.cable")!!
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = launch().get()
    /**
     * This messenger belongs to this instance's engine; tests that launch again take that launch's
     * own messenger.
     */
    private val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger

    /**
     * single() fails unless exactly one reply arrived, and the cast is unchecked because replies
     * are typed Any?.
     */
    @Suppress("UNCHECKED_CAST")
    private fun keyPair() = send(messenger, "flutter_ecdh", "generateKeyPair").single() as Map<String, String>

    private fun sharedKey(publicKey: String?, privateKey: String?) =
        send(messenger, "flutter_ecdh", "generateECDHSharedKey", mapOf("publicKey" to publicKey, "privateKey" to privateKey)).single()

    @Test
    fun launchIntentOpensMainActivityWithPluginAndChannel() {
        assertFalse(activity.isFinishing)
        assertTrue(keyPair().containsKey("publicKey"))
        assertEquals(listOf(true), send(messenger, MainActivity.METHOD_CHANNEL_NAME, "backDesktop"))
    }

    @Test
    fun rootedDeviceFinishesActivity() {
        // A tags string containing test-keys is one of the root signals, so the new activity is
        // expected to be finishing at once.
        ShadowBuild.setTags("release-keys,test-keys")
        assertTrue(launch().get().isFinishing)
    }

    @Test
    fun backDesktopRepliesTrueOtherMethodsGetNoReply() {
        // Checking before and after shows that the move to the back comes from backDesktop.
        assertFalse(shadowOf(activity).isTaskMovedToBack)
        assertEquals(listOf(true), send(messenger, MainActivity.METHOD_CHANNEL_NAME, "backDesktop"))
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertEquals(emptyList<Any?>(), send(messenger, MainActivity.METHOD_CHANNEL_NAME, "other"))
    }

    @Test
    fun keyPairIsUncompressedPointThenScalar() {
        val pair = keyPair()
        // The public key is 0x04 plus two 32-byte coordinates, 65 bytes. The private blob is those
        // same 65 bytes followed by the 32-byte scalar, 97 in all.
        val publicKey = Base64.decode(pair["publicKey"], Base64.DEFAULT)
        val privateKey = Base64.decode(pair["privateKey"], Base64.DEFAULT)
        assertEquals(65, publicKey.size)
        assertEquals(4.toByte(), publicKey[0])
        assertEquals(97, privateKey.size)
        assertEquals(publicKey.toList(), privateKey.take(65))
    }

    @Test
    fun peersGetTheSameSharedKey() {
        val a = keyPair()
        val b = keyPair()
        val key = sharedKey(b["publicKey"], a["privateKey"]) as String
        // A 32-byte secret is 11 base64 groups of 4 characters, so 44 characters means the reply
        // carries no line break.
        assertEquals(44, key.length)
        assertEquals(32, Base64.decode(key, Base64.DEFAULT).size)
        assertEquals(key, sharedKey(a["publicKey"], b["privateKey"]))
        // The URL-safe alphabet must decode to the same keys and so give the same shared key.
        val urlSafe = { s: String? -> s!!.replace('+', '-').replace('/', '_') }
        assertEquals(key, sharedKey(urlSafe(a["publicKey"]), urlSafe(b["privateKey"])))
    }

    @Test
    fun missingOrNullArgumentsAndUnknownMethodsAreNotImplemented() {
        val privateKey = keyPair()["privateKey"]
        assertEquals(NotImplemented, sharedKey(null, privateKey))
        assertEquals(listOf(NotImplemented),
            send(messenger, "flutter_ecdh", "generateECDHSharedKey", mapOf("privateKey" to privateKey)))
        assertEquals(listOf(NotImplemented), send(messenger, "flutter_ecdh", "other"))
    }

    @Test
    fun destroyedEngineNoLongerHandlesEcdh() {
        val controller = launch()
        val messenger = controller.get().flutterEngine!!.dartExecutor.binaryMessenger
        // Destroying the activity detaches the plugins, which removes the channel handler, so the
        // messenger falls back to notImplemented.
        controller.pause().stop().destroy()
        assertEquals(listOf(NotImplemented), send(messenger, "flutter_ecdh", "generateKeyPair"))
    }

    @Test
    fun selfChecksLogOnlyWhatAgrees() {
        testKey()
        assertTrue(ShadowLog.getLogsForTag("share_key").isEmpty())
        testECDHExchange()
        assertTrue(ShadowLog.getLogsForTag("ret").single().msg.contains("privateKey="))
    }
}
