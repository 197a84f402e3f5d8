/*
 * Holds two manual checks of ECDHManager that only log. testKey derives a key from each of two
 * fixed string pairs and logs it when both results match. testECDHExchange logs one freshly
 * generated key pair map.
 */
@file:JvmName("FlutterEcdhPluginKt")

package com.zennorel.flutter_ecdh

import android.util.Log

fun testKey() {
    val publicKey = "BEu4LnlfxqDPEt-AEYuImwJEPzbEPCy6GTRqwxO1cNs5EtWkq99RRCen-d1JzrQw903sOLGWlKpgqcmS-3HSW-E="
    val privateKey = "BDy5VRq4EfWvaYJ3iniagQ8/aDPESVHR56EP1byHbpnrUH/+e5URyL7LIkLTz/sAPNMahVeSVaz3zDKbvfP91DQy+/AB7+6UCkyykYtJfuIBJALuznPpwp4NKpQ7VSeenS=="
    val sharedKey = ECDHManager.shared.generateECDHSharedKey(publicKey, privateKey)

    val publicKey2 = "BDy5VRc7IyNmwXX4qaipmM7/bNGCLVBP49MI6qeIycbyIS/+k7WPdB2OLmESs/pYZLDloRiPHmn1mIYqlpU74QU="
    val privateKey2 = "BEu4LnaodbWAQa-YDOaBvqBUTvyEMKi7EBQwpiV9kVi6JjCdo35GYVyr-i5YpfXb128rQMYJjOebyhrY-6LAS-ENpARQv8eYCSc2iUuQ48-B_LtOiHdcMNud7vuKsfY6iQ=="
    val sharedKey2 = ECDHManager.shared.generateECDHSharedKey(publicKey2, privateKey2)


    // If the keys differ, nothing is logged and nothing signals the mismatch.
    if(sharedKey == sharedKey2) {
        Log.d("share_key", sharedKey)
    }
}

fun testECDHExchange() {
    Log.d("ret", ECDHManager.shared.generateKeyPair().toString())
}
