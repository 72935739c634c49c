/*
 * Measures network latency with ping and upload and download speed through ProgressClient, then
 * posts each result to LiveData on the main thread. initArgs or initUrls must run first, because
 * the tests read the URLs loaded there. doUpload, doDownload and pingNetDelay each start their own
 * background coroutine, so their results can arrive in any order.
 */
package com.jalritec.module_wifi_speed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalritec.module_base.ModuleBaseApp
import prefs.MPSP
import speedtest.SpeedResult
import speedtest.SpeedTestSettings
import app.system.SystemProps
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import kotlin.random.Random
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SpeedTestViewModel : ViewModel() {

    var mDelayMs = MutableLiveData<String>()
    var mUploadSp = MutableLiveData<SpeedResult>()
    var mDownloadSp = MutableLiveData<SpeedResult>()
    var mUrlValid = MutableLiveData<Boolean>()
    /**
     * Set by initUrls. While a URL is empty its test is skipped and the default result is posted.
     */
    private var uploadUrl = ""
    private var downloadUrl = ""

    fun cancelAll() {
        ProgressClient.cancel()
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun doUpload() {
        GlobalScope.launch(ModuleBaseApp.commonThreads) {
            val f = File(ProgressClient.getUploadFilePath())
            // Fallback result with an empty status, posted when the upload file is missing or no
            // URL is set. The empty status also skips the pacing delay below.
            var bean = SpeedResult("", 1500, 1)
            if (f.exists() && uploadUrl.isNotEmpty()) {
                bean = ProgressClient.testUpload(f, uploadUrl)
            }
            StringBuilder().append("  doUpload speedBean ").append(bean.toString())
            if (bean.status.isNotEmpty()
                && bean.time > 0 && bean.errorCode == 1
            ) {
                // Holds back a result that finished early. For example, currentTime 5000, time
                // 1500 and threshold 2000 give a delay of 3500, so the coroutine waits 3500 ms
                // before posting. A delay at or below the threshold posts at once.
                val delay = SpeedTestSettings.currentTime() - bean.time
                if (delay > 0 && delay > SpeedTestSettings.delayThreshold()) {
                    delay(delay)
                }
            }
            withContext(Dispatchers.Main) {
                mUploadSp.value = bean
            }
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun doDownload() {
        GlobalScope.launch(ModuleBaseApp.commonThreads) {
            val urlSize = downloadUrl.length

            var bean = SpeedResult("", 1000, 1)
            val filePath =
                ProgressClient.mApp.filesDir.absolutePath + File.separator + "test_file"
            val f = File(filePath)
            // Clears any file left from an earlier run so the download writes a fresh one. The
            // file is deleted again after the test, so no downloaded data stays on disk.
            if (f.exists()) {
                f.delete()
            }
            if (urlSize > 0) {
                bean = ProgressClient.testDownload(filePath, downloadUrl)
            }
            f.delete()
            StringBuilder().append("  doDownload speedBean ").append(bean.toString())

            if (bean.status.isNotEmpty()
                && bean.time > 0 && bean.errorCode == 1
            ) {
                val delay = SpeedTestSettings.currentTime() - bean.time
                if (delay > 0 && delay > SpeedTestSettings.delayThreshold()) {
                    delay(delay)
                }
            }
            withContext(Dispatchers.Main) {
                mDownloadSp.value = bean
            }
        }
    }

    /**
     * Starts ping and download at the same time; the upload test must be called separately.
     */
    fun doTestingSpeed() {
        pingNetDelay()
        doDownload()
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun pingNetDelay() {
        GlobalScope.launch(ModuleBaseApp.commonThreads) {
            val time = pingTask("www.baidu.com")
            withContext(Dispatchers.Main) {
                mDelayMs.value = time
            }
        }
    }

    fun doUserCancel(cancel: Boolean) {
        ProgressClient.setUserCancel(cancel)
    }

    /**
     * Call this before any test runs. start and end are passed to SpeedTestSettings unchanged.
     */
    fun initArgs(start: Long, end: Long) {
        initUrls()
        SpeedTestSettings.setStartTime(start)
        SpeedTestSettings.setEndTime(end)
    }

    fun initUrls() {
        val prefs = MPSP.get(ModuleBaseApp.context)
        val preferences = prefs.getPreferences()
        // The default is a one-element array, so the backup URL is used only when a stored list
        // exists but is empty. A list with several entries yields a random pick on each call.
        val urls = preferences.getStringArray("key_download_list", arrayOf(""))
        var downloadUrl = preferences.getString("key_backup_download_url", "")
        uploadUrl = preferences.getString("key_upload_url", "") as String
        if (urls.isNotEmpty()) {
            downloadUrl = if (urls.size == 1)
                urls[0]
            else
                urls[Random.nextInt(0, urls.size)]
        }
        this.downloadUrl = downloadUrl!!
        // This only ever sets false. It assigns the value directly, so it must run on the main
        // thread.
        if (uploadUrl.isEmpty() || this.downloadUrl.isEmpty()) {
            mUrlValid.value = false
        }
    }

    private fun getRandomSpeed(sp: Float): String {
        return SystemProps.format(sp + Random.nextFloat(), 1)
    }


    private fun pingTask(str: String): String {
        val runtime = Runtime.getRuntime()
        var bufferedReader: BufferedReader? = null
        var result = ""
        try {
            // Sends three echo requests to the given host and reads all of the tool's output.
            val exec = runtime.exec("/system/bin/ping -c 3 $str")
            bufferedReader = BufferedReader(InputStreamReader(exec.inputStream))
            val sb = StringBuilder()
            var readLine = bufferedReader.readLine()
            while (readLine != null) {
                // A one-line template passed through trimIndent gives back the line itself, so the
                // lines are joined with no separator.
                sb.append(
                    """
                ${readLine}
                """.trimIndent()
                )
                readLine = bufferedReader.readLine()
            }

            // Takes the four characters after the first time=, for example time=23.4 ms gives
            // 23.4. With no reply or an IOException the result is an empty string.
            if (sb.contains("time=")) {
                val resultSplit = sb.indexOf("time=")
                result = sb.substring(resultSplit + 5, resultSplit + 9)
            }
        } catch (iOException: IOException) {
            iOException.printStackTrace()
            StringBuilder().append(" e :").append(iOException.localizedMessage)
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return result;
    }
}
