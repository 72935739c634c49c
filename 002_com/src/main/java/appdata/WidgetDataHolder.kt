package appdata

import androidx.lifecycle.MutableLiveData

/**
 * Holds the kind of the feature that last finished ("virus", "garbage", "acc") for the home-screen widgets to show.
 * Set on the main thread.
 */
class WidgetDataHolder private constructor() {
    private val data = MutableLiveData<String>()

    fun getData(): MutableLiveData<String> = data

    companion object {
        val instance = WidgetDataHolder()
    }
}
