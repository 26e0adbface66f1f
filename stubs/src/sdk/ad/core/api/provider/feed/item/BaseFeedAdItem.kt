// Stand-in for the ad SDK core's feed item base (the real SDK cannot be had here).
package sdk.ad.core.api.provider.feed.item

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dratetia.support.ad.view.AdContainerView

abstract class BaseFeedAdItem<T> {
    /** Width of the item in dp. */
    abstract fun getItemWidth(context: Context): Float

    abstract fun createView(container: AdContainerView, parent: ViewGroup, data: T): View
}
