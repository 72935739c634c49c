package z1

import com.lbe.matrix.MatrixClient
import com.talvitor.server.ctsquick.App
import nano.CheckVirus.CheckVirusRequest
import nano.CheckVirus.CheckVirusResponse
import scan.VirusScanRepository
import java.io.IOException

/**
 * The virus-check server: sends the packages of the installed apps (those the scan does not
 * ignore) and answers which of them the server lists as risks. Runs on the calling thread.
 */
object VirusCheckApi {
    private const val URL = "https://api.virus.example/virus/check"

    @JvmStatic
    @Throws(IOException::class)
    fun requestCheckVirus(): CheckVirusResponse {
        val request = CheckVirusRequest()
        request.packageName = VirusScanRepository.getInstalledApps().orEmpty()
            .filter { !VirusScanRepository.isIgnoredApp(it) }
            .map { it!!.packageName }
            .toTypedArray()
        return MatrixClient.request(App.getContext(), URL, request, CheckVirusResponse::class.java).execute()
    }
}
