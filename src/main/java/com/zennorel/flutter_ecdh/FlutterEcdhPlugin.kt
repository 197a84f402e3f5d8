/*
 * Exposes ECDHManager to Dart over the flutter_ecdh channel. The channel is bound to this handler
 * when the engine attaches and unbound on detach. generateKeyPair returns the map of two Base64
 * strings. generateECDHSharedKey needs the string arguments publicKey (remote) and privateKey
 * (local) and returns the derived key string. Unknown methods and missing or null arguments each
 * answer notImplemented.
 */
package com.zennorel.flutter_ecdh

import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FlutterEcdhPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Set in onAttachedToEngine, and onDetachedFromEngine relies on that having run first.
     */
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(
        @NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    ) {
        channel = MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_ecdh")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
            if(call.method == "generateKeyPair") {
                result.success(ECDHManager.shared.generateKeyPair())
            } else if (call.method == "generateECDHSharedKey") {
                if(!call.hasArgument("privateKey") || !call.hasArgument("publicKey")) {
                    result.notImplemented()
                } else {
                    // hasArgument is also true for a key whose value is null, so the null check
                    // below is still needed.
                    val remotePublicKey = call.argument("publicKey") as String?
                    val localPrivateKey = call.argument("privateKey") as String?
                    if(localPrivateKey == null || remotePublicKey == null) {
                        result.notImplemented()
                    } else {
                        // ECDHManager takes the public key first, so the argument order matters
                        // here.
                        result.success(ECDHManager.shared.generateECDHSharedKey(remotePublicKey, localPrivateKey))
                    }
                }
            } else {
                result.notImplemented()
            }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
