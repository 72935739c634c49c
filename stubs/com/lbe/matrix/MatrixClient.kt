// Stand-in for the maker's HTTP client (com.lbe.matrix, not served by any registry). A request's protobuf bytes go,
// by the URL's path, to the in-process replacement servers (com.lbe.matrix.server.ReplacementServer); the bytes they
// return are parsed into the response message. Nothing goes to the network.
package com.lbe.matrix

import android.content.Context
import com.google.protobuf.nano.MessageNano
import com.lbe.matrix.server.ReplacementServer
import java.io.IOException

object MatrixClient {

    /** Carries one request's bytes to a server and returns the response bytes. */
    fun interface Transport {
        @Throws(IOException::class)
        fun exchange(context: Context, url: String, request: ByteArray): ByteArray
    }

    /** The setting that points every request at a server: the in-process replacement servers unless a test sets another. */
    @JvmStatic
    @Volatile
    var transport: Transport = ReplacementServer

    @JvmStatic
    fun <T : MessageNano> request(context: Context, url: String, request: MessageNano, responseClass: Class<T>): Call<T> =
        Call(context.applicationContext ?: context, url, request, responseClass)

    class Call<T : MessageNano> internal constructor(
        private val context: Context,
        private val url: String,
        private val request: MessageNano,
        private val responseClass: Class<T>
    ) {
        /** Sends the request on the calling thread; throws IOException when no server answers or the answer is not a T. */
        @Throws(IOException::class)
        fun execute(): T {
            val answer = transport.exchange(context, url, MessageNano.toByteArray(request))
            return MessageNano.mergeFrom(responseClass.getDeclaredConstructor().newInstance(), answer)
        }
    }
}
