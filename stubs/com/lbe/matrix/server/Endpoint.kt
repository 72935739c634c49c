// Part of the stand-in for the maker's servers: one replacement server endpoint (request bytes in, response bytes
// out), served in-process by ReplacementServer.
package com.lbe.matrix.server

import android.content.Context
import java.io.IOException

fun interface Endpoint {
    @Throws(IOException::class)
    fun handle(context: Context, request: ByteArray): ByteArray
}
