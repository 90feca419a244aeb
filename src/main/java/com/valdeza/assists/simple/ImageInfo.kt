/*
 * Holds one image entry with its selection flag and an integer download state.
 */
package com.valdeza.assists.simple

class ImageInfo(
    val image: String = "",
    var isSelect: Boolean = false,
    val path: String ="",
    var downloadState:Int=STATE_NORMAL
){
  /**
   * Codes for downloadState; a new ImageInfo starts at STATE_NORMAL unless given another.
   */
  companion object{
      const val STATE_NORMAL = 0
      const val STATE_DOWNLOADING=1
      const val STATE_SUCCESS=2
      const val STATE_FAIL=3
  }

}
