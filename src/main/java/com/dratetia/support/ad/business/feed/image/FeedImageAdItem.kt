/*
 * Builds the view for an image-only Pangolin feed ad. It sizes an image box to the item width
 * minus a 32 dp margin and scales the box height to the image's aspect ratio. It then loads the
 * image URL into the box and shows the ad name as the title. When the ad has no image URL, the
 * container and its parent are hidden and an empty view is returned instead.
 */
package com.dratetia.support.ad.business.feed.image

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.view.AdContainerView
import com.dratetia.support.ad.view.AdImageWrapperView
import sdk.ad.core.api.AdSdk
import sdk.ad.core.api.provider.feed.item.BaseFeedAdItem
import sdk.ad.core.image.ImageConfig
import sdk.ad.core.image.ImageLoader
import sdk.ad.core.util.ui.DensityUtils
import sdk.ad.core.util.ui.ScreenUtils

/**
 * maxWidth is in pixels and defaults to 80% of the screen width, so a 1080 px screen gives 864.
 */
class FeedImageAdItem(
    private val maxWidth: Int = (ScreenUtils.getScreenWidth(AdSdk.config().appContext()) * 0.8f).toInt()
) : BaseFeedAdItem<PangolinAdData>() {

    /**
     * Reports the full maxWidth converted to dp, without the 32 dp margin that createView takes
     * off the image box.
     */
    override fun getItemWidth(context: Context): Float {
        return DensityUtils.px2dp(maxWidth)
    }

    override fun createView(container: AdContainerView, parent: ViewGroup, data: PangolinAdData): View {
        if (data.imageUrl().isNullOrBlank()) {
            // 隐藏父容器
            container.visibility = View.GONE
            if (container.parent is ViewGroup) {
                (container.parent as ViewGroup).visibility = View.GONE
            }
            return View(container.context)
        }
        val itemView =
            LayoutInflater.from(container.context).inflate(R.layout.ad_item_feed_image, parent, false)
        val imageContainer = itemView.findViewById<AdImageWrapperView>(R.id.adContainer)
        val layoutParams = imageContainer.layoutParams
        layoutParams.width = maxWidth - DensityUtils.dp2px(32f)
        // Keeps the source aspect ratio: for a 1280x720 image on an 832 px box, the height is
        // 720*832/1280 = 468. Integer division truncates; an imageWidth of 0 takes the fallback.
        layoutParams.height = if (data.imageHeight() != null && data.imageWidth() != null && data.imageWidth() != 0) {
            data.imageHeight()!! * layoutParams.width / data.imageWidth()!!
        } else {
            // Without usable dimensions the box falls back to a 2:1 shape, so an 832 px width
            // gives a 416 px height.
            layoutParams.width * 320 / 640
        }
        imageContainer.layoutParams = layoutParams
        imageContainer.bind(3, data)

        val imageView = itemView.findViewById<ImageView>(R.id.ivImage)
        val options = ImageConfig.Builder()
        options.url(data.imageUrl())
        options.into(imageView)

        ImageLoader.load(imageView.context, options.build())

        val titleTV = itemView.findViewById<TextView>(R.id.tvTitle)
        titleTV.text = data.getName()
        return itemView
    }

}
