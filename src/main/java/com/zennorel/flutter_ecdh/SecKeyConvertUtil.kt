/*
 * Converts between Java EC key objects and the Base64 byte layouts used by ECDHManager, with keys
 * rebuilt on secp256r1 parameters computed once in the companion's init block. A public key is
 * stored as an uncompressed point: byte 0x04, then X and Y, each left-padded to the curve's byte
 * length. A private key is stored as the last 65 bytes of its PKCS#8 encoding followed by 32 bytes
 * from offset 36. Reading one back takes only bytes 65 onward as the scalar. Decoding accepts
 * URL-safe Base64 by mapping - and _ back to + and / first.
 */
package com.zennorel.flutter_ecdh

import android.util.Base64
import android.util.Log
import java.math.BigInteger
import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPrivateKeySpec
import java.security.spec.ECPublicKeySpec
import java.security.spec.InvalidKeySpecException
import org.apache.commons.codec.binary.StringUtils

class SecKeyConvertUtil {

    companion object {
        val UNCOMPRESSED_POINT_INDICATOR: Int = 0x04
        /**
         * Filled by the init block before any companion member runs. Both decoding paths build
         * their keys on it.
         */
        lateinit var publicParameterSpec: ECParameterSpec

        init {
            val parameters: AlgorithmParameters = AlgorithmParameters.getInstance("EC")
            parameters.init(ECGenParameterSpec("secp256r1"))
            publicParameterSpec = parameters.getParameterSpec(ECParameterSpec::class.java)
        }

        /**
         * x963base64转公钥
         */
        @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
        fun base64StrToECPublicKey(publicKeyBase64Str: String): ECPublicKey {
            // Mapping - and _ to + and / lets URL-safe input decode with the standard alphabet.
            var base64Str = publicKeyBase64Str.replace("-", "+").replace("_", "/")
            val publicKeyBytes = Base64.decode(base64Str, Base64.DEFAULT)
            return fromUncompressedPoint(publicKeyBytes)
        }

        /**
         * 公钥转x963base64
         */
        fun ecPublicToX963Base64Str(publicKey: ECPublicKey): String {
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the 88
            // characters for 65 bytes come back as 76, a newline, 12 and a final newline.
            return StringUtils.newStringUtf8(Base64.encode(toUncompressedPoint(publicKey), Base64.DEFAULT))
        }

        /**
         * 私钥转x963base64
         */
        fun ecPrivateKeyToX963Base64Str(privateKey: ECPrivateKey): String {
            // The 97 input bytes become 132 characters, which also contain an inner newline and a
            // trailing one.
            return StringUtils.newStringUtf8(Base64.encode(pkcs8Tox963(privateKey), Base64.DEFAULT))
        }

        /**
         * x963base64转私钥
         */
        fun base64StrToECPrivateKey(privateKey: String): ECPrivateKey {
            var base64Str = privateKey.replace("-", "+").replace("_", "/")
            val privateKeyBytes = Base64.decode(base64Str, Base64.DEFAULT)
            return toECPrivateKey(privateKeyBytes)
        }

        /**
         * rawBytes转非压缩公钥
         */
        @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
        private fun fromUncompressedPoint(rawByteArray: ByteArray): ECPublicKey {
            // An empty array fails here with an index error before the size check runs.
            if (rawByteArray[0] != UNCOMPRESSED_POINT_INDICATOR.toByte()) {
                throw IllegalArgumentException("Invalid uncompressedPoint encoding, no uncompressed point indicator")
            }

            // This is the ceiling of the order's bit length over 8. For secp256r1, (256 + 7) / 8 =
            // 32, so a valid point is 1 + 2 × 32 = 65 bytes.
            val expectedSize = (publicParameterSpec.order.bitLength() + Byte.SIZE_BITS - 1) / Byte.SIZE_BITS
            if (rawByteArray.size != (2 * expectedSize) + 1) {
                throw IllegalArgumentException("Invalid uncompressedPoint encoding, not the correct size")
            }

            val x = rawByteArray.copyOfRange(1, 1 + expectedSize)
            val y = rawByteArray.copyOfRange(1 + expectedSize, 1 + expectedSize + expectedSize)

            // Signum 1 reads each coordinate as unsigned, so a top bit of 1 doesn't make it
            // negative.
            val ecPoint = ECPoint(BigInteger(1, x), BigInteger(1, y))
            val keySpec = ECPublicKeySpec(ecPoint, publicParameterSpec)
            val keyFactory = KeyFactory.getInstance("EC")
            return keyFactory.generatePublic(keySpec) as ECPublicKey
        }

        /**
         * 公钥转非压缩rawBytes
         */
        private fun toUncompressedPoint(publicKey: ECPublicKey): ByteArray {
            // Holds the byte length of one coordinate, 32 for a 256-bit order, which gives a
            // 65-byte result.
            val compressedKeyByteSize = (publicKey.params.order.bitLength() + Byte.SIZE_BITS - 1) / Byte.SIZE_BITS
            val uncompressedKeyByteSize = (2 * compressedKeyByteSize) + 1

            val result = ByteArray(uncompressedKeyByteSize)
            result[0] = UNCOMPRESSED_POINT_INDICATOR.toByte()

            // toByteArray gives minimal two's complement. Shorter values are right-aligned over
            // the zeroed array. A 33-byte value that starts with a 0x00 sign byte has that byte
            // dropped.
            var xEncoded = publicKey.w.affineX.toByteArray()
            if (xEncoded.size <= compressedKeyByteSize) {
                System.arraycopy(xEncoded, 0, result, 1 + compressedKeyByteSize - xEncoded.size, xEncoded.size)
            } else if (xEncoded.size == compressedKeyByteSize + 1 && xEncoded[0] == 0x00.toByte()) {
                System.arraycopy(xEncoded, 1, result, 1, compressedKeyByteSize)
            } else {
                throw IllegalStateException("x value is too long")
            }

            // Y is packed the same way into bytes 33 through 64.
            var yEncoded = publicKey.w.affineY.toByteArray()
            if (yEncoded.size <= compressedKeyByteSize) {
                System.arraycopy(
                    yEncoded,
                    0,
                    result,
                    1 + compressedKeyByteSize + compressedKeyByteSize - yEncoded.size,
                    yEncoded.size
                )
            } else if (yEncoded.size == compressedKeyByteSize + 1 && yEncoded[0] == 0x00.toByte()) {
                System.arraycopy(yEncoded, 1, result, 1 + compressedKeyByteSize, compressedKeyByteSize)
            } else {
                throw IllegalStateException("x value is too long")
            }
            return result
        }

        /**
         * 私钥pkcs8转x963
         */
        private fun pkcs8Tox963(privateKey: ECPrivateKey): ByteArray {
            // getEncoded on an EC private key yields its PKCS#8 DER form.
            val encoded = privateKey.encoded
            Log.d("encodeByteArraySize", encoded.size.toString())
            // The result is 97 bytes: the encoding's final 65 bytes, then bytes 36 through 67.
            // toECPrivateKey skips the first part.
            return encoded.copyOfRange(encoded.size - 65, encoded.size) + encoded.copyOfRange(36, 36+32)
        }

        /**
         * rawBytes转私钥
         */
        private fun toECPrivateKey(rawByteArray: ByteArray): ECPrivateKey {
            val keyFactory = KeyFactory.getInstance("EC")
            // With the 97-byte layout, this reads the trailing 32 bytes as an unsigned scalar and
            // ignores the first 65.
            val privateValue = BigInteger(1, rawByteArray.copyOfRange(65, rawByteArray.size))
            // The curve always comes from the fixed secp256r1 spec and never from the input.
            return keyFactory.generatePrivate(ECPrivateKeySpec(privateValue, publicParameterSpec)) as ECPrivateKey
        }


    }

}
