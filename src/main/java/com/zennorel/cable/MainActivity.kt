/*
 * Hosts the Flutter UI, but first calls SaveUtil.isDanger and finishes the activity when it
 * returns true. It then registers a method channel on the engine's binary messenger, through which
 * Dart can send the app to the background.
 */
package com.zennorel.cable

import android.os.Bundle
import android.util.Log
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {

    companion object {
        /**
         * The Dart side must open its MethodChannel with this exact name for calls to reach the
         * handler below.
         */
        const val METHOD_CHANNEL_NAME = "awesome_channel_name"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 检测是否形成风险，若存在则需要退出App
        if (SaveUtil.isDanger(this)) {
            finish()
        }

        // 取引擎的BinaryMessenger并注册MethodChannel
        val binaryMessenger = flutterEngine?.dartExecutor?.binaryMessenger
        val methodChannel = MethodChannel(binaryMessenger, METHOD_CHANNEL_NAME)
        methodChannel.setMethodCallHandler { call, result ->
            // 当接收到Dart侧的方法调用时，需要处理call并通过result返回数据
            Log.d("dashu", "onCreate:MethodChannel==${call.method} ")
            // Only backDesktop gets a reply; any other method name leaves result unanswered.
            if (call.method == "backDesktop") {
                result.success(true)
                // 将App切换到后台运行
                moveTaskToBack(false)
            }
        }
    }
}
