package runningapp

import android.graphics.drawable.Drawable

/**
 * One running app of the powerful-acceleration grid: its package and, once
 * MemoryAccelerateViewModel has looked it up, its launcher icon.
 */
class RunningAppInfo(var packageName: String?, var icon: Drawable? = null)
