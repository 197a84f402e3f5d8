// Stand-in for Flutter's embedding (io.flutter.embedding.engine.dart): no registry serves it.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
