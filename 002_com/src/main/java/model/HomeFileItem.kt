package model

/**
 * A thumbnail of the home file card: [type] 1 image, 2 video, 8 audio, 1000 big file, other a
 * document; [count] > 0 shows "+count" for the files not shown.
 */
class HomeFileItem(val type: Int, val path: String, val count: Int)
