package io.flutter.plugins

import com.zennorel.flutter_ecdh.FlutterEcdhPlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * The app's plugins, attached to each engine that its FlutterActivity creates.
 */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(FlutterEcdhPlugin())
    }
}
