package com.zennorel.cable

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Start example, run by the README's start command: Android starts the app from its launch intent,
 * then the Dart side calls its channels, and each reply is printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        val controller = launch()
        val messenger = controller.get().flutterEngine!!.dartExecutor.binaryMessenger
        val a = send(messenger, "flutter_ecdh", "generateKeyPair").single() as Map<*, *>
        val b = send(messenger, "flutter_ecdh", "generateKeyPair").single() as Map<*, *>
        println("key pair A: $a")
        println("key pair B: $b")
        println("shared key A: " + send(messenger, "flutter_ecdh", "generateECDHSharedKey",
            mapOf("publicKey" to b["publicKey"], "privateKey" to a["privateKey"])))
        println("shared key B: " + send(messenger, "flutter_ecdh", "generateECDHSharedKey",
            mapOf("publicKey" to a["publicKey"], "privateKey" to b["privateKey"])))
        println("backDesktop: " + send(messenger, MainActivity.METHOD_CHANNEL_NAME, "backDesktop"))
        controller.pause().stop().destroy()
    }
}
