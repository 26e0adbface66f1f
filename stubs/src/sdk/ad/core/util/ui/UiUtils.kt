// Stand-in for the ad SDK core's UI helpers (the real SDK cannot be had here).
package sdk.ad.core.util.ui

import android.app.Activity
import android.content.Context
import android.content.res.Resources

object DensityUtils {
    fun px2dp(px: Int): Float = px / Resources.getSystem().displayMetrics.density

    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

object ScreenUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}

object ActivityUtils {
    fun isFinishing(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed
}
