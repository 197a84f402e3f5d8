/*
 * Generates 256-bit EC key pairs as Base64 strings in the layouts of SecKeyConvertUtil. It also
 * turns a remote public key and a local private key in those layouts into a 32-byte symmetric key.
 * That key comes from an ECDH agreement whose raw secret is stretched with KDF2 over SHA-256. One
 * instance is reached through shared, and it keeps no state between calls.
 */
package com.zennorel.flutter_ecdh

import android.util.Base64
import java.security.KeyPairGenerator
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import javax.crypto.KeyAgreement
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.generators.KDF2BytesGenerator
import org.bouncycastle.crypto.params.KDFParameters

class ECDHManager private constructor() {

    companion object {
        /**
         * Only instance, since the constructor is private.
         */
        val shared: ECDHManager = ECDHManager();
    }

    /**
     * Returns the keys publicKey and privateKey. The private string holds 65 leading bytes and
     * then the 32-byte scalar, the layout that base64StrToECPrivateKey reads back.
     */
    fun generateKeyPair(): Map<String, String> {
        val ret = mutableMapOf<String, String>()
        val g = KeyPairGenerator.getInstance("EC")
        g.initialize(256)
        val pair = g.genKeyPair()
        val privateKey = pair.private
        val publicKey = pair.public

        // 转换为x963Base64

        val publicKeyX963Base64 = SecKeyConvertUtil.ecPublicToX963Base64Str(publicKey as ECPublicKey);
        val privateKeyX963Base64 = SecKeyConvertUtil.ecPrivateKeyToX963Base64Str(privateKey as ECPrivateKey);
        ret["publicKey"] = publicKeyX963Base64
        ret["privateKey"] = privateKeyX963Base64

        return ret
    }

    fun generateECDHSharedKey(publicKeyBase64Str: String, privateKeyBase64Str: String): String {
        val publicKey = SecKeyConvertUtil.base64StrToECPublicKey(publicKeyBase64Str)
        val privateKey = SecKeyConvertUtil.base64StrToECPrivateKey(privateKeyBase64Str)
        val agreement = KeyAgreement.getInstance("ECDH")
        agreement.init(privateKey)
        // Passing lastPhase true completes the two-party agreement, which generateSecret requires.
        agreement.doPhase(publicKey, true)

        val sharedSecret = agreement.generateSecret()
        val kdfGenerator = KDF2BytesGenerator(SHA256Digest())
        // With a null IV, KDF2 hashes only the secret and a counter. For 32 output bytes and
        // SHA-256's 32-byte digest, this is one block: SHA-256(secret followed by counter 1).
        val kdfParameters = KDFParameters(sharedSecret, null)
        kdfGenerator.init(kdfParameters)

        // 32 bytes gives a 256-bit AES key.
        val aesKey = ByteArray(32)
        kdfGenerator.generateBytes(aesKey, 0, aesKey.size)
        // Base64.DEFAULT adds a trailing newline, which is stripped here, so the 32 bytes become
        // a 44-character string.
        return Base64.encodeToString(aesKey, Base64.DEFAULT).replace("\n", "")
    }

}
