// Stand-in for the Pangolin (TT) ad SDK's full-screen video ad (the real SDK cannot be had here):
// showing it tells its interaction listener that it was shown.
package com.bytedance.sdk.openadsdk

import android.app.Activity

class TTFullScreenVideoAd {
    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }

    private var listener: FullScreenVideoAdInteractionListener? = null

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener?) {
        this.listener = listener
    }

    fun showFullScreenVideoAd(activity: Activity) {
        // Only onAdShow is called here. The real SDK also reports completion, skip and close.
        listener?.onAdShow()
    }
}
