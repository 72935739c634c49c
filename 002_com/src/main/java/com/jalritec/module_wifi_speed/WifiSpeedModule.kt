/*
 * Attaches the application to ProgressClient and installs the module initializer. It then records
 * the upload file path in the background and creates a 50 MB zero-filled file there if none exists
 * and TestFileHelper allows it.
 */
package com.jalritec.module_wifi_speed

import android.app.Application
import com.jalritec.module_base.ModuleBaseApp
import java.io.File
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import moduleinit.ModuleInitializer
import utils.TestFileHelper

class WifiSpeedModule {

    @OptIn(DelicateCoroutinesApi::class)
    fun onInitModule(app: Application) {
        ProgressClient.attach(app)
        ModuleInitializer.install(app)

        GlobalScope.launch(ModuleBaseApp.commonThreads) {
            val filePath =
                ProgressClient.mApp.filesDir.absolutePath + File.separator + "upload_test"
            val f = File(filePath)
            // The path is registered before the file is written. Until the file exists, doUpload
            // skips the upload and posts its fallback result.
            ProgressClient.setUploadFilePath(filePath)
            //预创建文件
            if (!f.exists()) {
                if (TestFileHelper.canCreate(f)) {
                    // 50M
                    TestFileHelper.writeFile(f, ByteArray(50 * 1024 * 1024), true, true)
                }
            }
        }
    }
}
