package t7

import media.VideoItem

/**
 * What one scan found: the number of videos and the videos themselves, grouped by app name.
 */
class ScanResult2(val count: Int, val groups: Map<String, List<VideoItem>>)
