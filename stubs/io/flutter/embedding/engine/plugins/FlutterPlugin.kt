// Stand-in for Flutter's embedding (io.flutter.embedding.engine.plugins): no registry serves it.
package io.flutter.embedding.engine.plugins

import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {
    fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    class FlutterPluginBinding(private val messenger: BinaryMessenger) {
        fun getBinaryMessenger(): BinaryMessenger = messenger
    }
}
