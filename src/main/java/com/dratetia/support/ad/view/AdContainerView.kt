/*
 * Plain FrameLayouts for ad layouts. AdImageWrapperView also remembers the type and ad it was
 * bound to, and only bind can change them.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dratetia.support.ad.data.AdData

/**
 * 广告容器
 */
open class AdContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)

/**
 * 广告图片容器，绑定所展示的广告
 */
class AdImageWrapperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /**
     * Stays 0, and data stays null, until bind is called.
     */
    var type: Int = 0
        private set
    var data: AdData? = null
        private set

    /**
     * Replaces any earlier binding; it only stores the values and does not redraw.
     */
    fun bind(type: Int, data: AdData) {
        this.type = type
        this.data = data
    }
}
