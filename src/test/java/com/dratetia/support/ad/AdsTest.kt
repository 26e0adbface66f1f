/*
 * Runs ad loading end to end under Robolectric: interstitials for each network and for groups
 * through InterstitialAdManager, the feed image item's sizing and image loading, and reading ks
 * app details from SDK objects. One listener appends events to a shared list, and each loadAndShow
 * call clears it first.
 */
package com.dratetia.support.ad

import ad.await
import ad.initHost
import ad.ksAd
import ad.ksTemplate
import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.business.feed.image.FeedImageAdItem
import com.dratetia.support.ad.business.interstitial.InterstitialAdManager
import com.dratetia.support.ad.business.listener.AdListener
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdGroupData
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.ks.data.model.InterstitialAdData
import com.dratetia.support.ad.ks.data.model.RewardVideoAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.view.AdContainerView
import com.dratetia.support.ad.view.AdImageWrapperView
import com.kwad.sdk.api.AdInfo
import com.kwad.sdk.api.AdTemplate
import com.kwad.sdk.api.KsInterstitialAd
import com.kwad.sdk.api.KsRewardVideoAd
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sdk.ad.core.api.AdSdk

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private lateinit var activity: Activity
    private val events = mutableListOf<String>()
    /**
     * Only four callbacks record events; clicks and closes fall through to the empty defaults.
     */
    private val listener = object : AdListener {
        override fun onLoaded() { events += "loaded" }
        override fun onRenderSuccess() { events += "rendered" }
        override fun onError() { events += "error" }
        override fun onShow() { events += "shown" }
    }

    @Before
    fun setUp() {
        initHost()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun loadAndShow(ids: String?): List<String> {
        events.clear()
        // A fresh manager loads and then shows. The list is copied right away, so every expected
        // event must already have fired synchronously.
        InterstitialAdManager(activity).apply { loadAds(ids, listener); show() }
        return events.toList()
    }

    @Test
    fun interstitialOfEachNetworkLoadsAndShows() {
        // The ads are registered by id: a preloaded video ad, a bare GDT placement and a ks ad
        // with app details.
        AdSdk.register(PangolinAdData("tt-1", TTFullScreenVideoAd()), GDTAdData("gdt-1"), ksAd("ks-1", "com.game.one"))
        for (id in listOf("tt-1", "gdt-1", "ks-1")) {
            // Every network must give the same three events in order, and the id labels any
            // failure.
            assertEquals(id, listOf("loaded", "rendered", "shown"), loadAndShow(id))
        }
    }

    @Test
    fun interstitialGroupFallsBackToNextMemberAndErrsOnceWhenAllFail() {
        // Neither ad has an SDK object, so each fails when loaded.
        val failing = listOf<AdData>(PangolinAdData("tt-none"), InterstitialAdData(null, "ks-none"))
        AdSdk.register(AdGroupData("group-1", failing + ksAd("ks-2", "com.game.two")), AdGroupData("group-2", failing))

        // group-1 moves past both failing members to ks-2, and those failures add no error event.
        assertEquals(listOf("loaded", "rendered", "shown"), loadAndShow("group-1"))
        // When every member fails, a single error is reported, not one per member.
        assertEquals(listOf("error"), loadAndShow("group-2"))
        assertEquals(listOf("error"), loadAndShow("tt-none"))
        // A comma-separated list of unknown ids, an empty string and null each end in exactly one
        // error.
        assertEquals(listOf("error"), loadAndShow("unknown-1,unknown-2"))
        assertEquals(listOf("error"), loadAndShow(""))
        assertEquals(listOf("error"), loadAndShow(null))
    }

    @Test
    fun feedImageItemSizesLoadsImageAndShowsTitle() {
        // A 64 by 36 PNG in filesDir, referenced through its file URI.
        val png = File(activity.filesDir, "ad.png").apply { ImageIO.write(BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "png", this) }
        val data = PangolinAdData("feed-1", imageUrl = png.toURI().toString(), imageWidth = 1280, imageHeight = 720, name = "Game One")
        val container = AdContainerView(activity)
        val item = FeedImageAdItem(400)

        val view = item.createView(container, FrameLayout(activity).apply { addView(container) }, data)

        val box = view.findViewById<AdImageWrapperView>(R.id.adContainer)
        val density = activity.resources.displayMetrics.density
        // Item width of 400 px minus 32 dp of margin, rounded to pixels: at density 1 that is 400
        // - 32 = 368.
        val width = 400 - (32 * density + 0.5f).toInt()
        assertEquals(width, box.layoutParams.width)
        // Height keeps the 1280 by 720 ratio: at width 368 it is 720 * 368 / 1280 = 207.
        assertEquals(720 * width / 1280, box.layoutParams.height)
        assertSame(data, box.data)
        assertEquals("Game One", view.findViewById<TextView>(R.id.tvTitle).text.toString())
        // getItemWidth returns the width in dp, which is 400 at density 1.
        assertEquals(400 / density, item.getItemWidth(activity), 0.01f)
        // The image loads asynchronously, so the test waits until a bitmap is set.
        await { view.findViewById<ImageView>(R.id.ivImage).drawable is BitmapDrawable }

        val unsized = item.createView(container, FrameLayout(activity), PangolinAdData("feed-2", imageUrl = png.toURI().toString()))
        // With no size given, the height is half the width, which is 184 at density 1.
        assertEquals(width / 2, unsized.findViewById<View>(R.id.adContainer).layoutParams.height)
    }

    @Test
    fun feedImageItemWithoutImageHidesContainerAndParent() {
        val container = AdContainerView(activity)
        val parent = FrameLayout(activity).apply { addView(container) }

        // A blank image URL must hide both the container and its parent.
        FeedImageAdItem().createView(container, parent, PangolinAdData("feed-3", imageUrl = " "))

        assertEquals(View.GONE, container.visibility)
        assertEquals(View.GONE, parent.visibility)
    }

    @Test
    fun ksAppDetailsAreReadFromTheSdkAd() {
        val interstitial = InterstitialAdData(KsInterstitialAd(ksTemplate("com.game.x")), "ks-x")
        val reward = RewardVideoAdData(KsRewardVideoAd(ksTemplate("com.game.y")), "ks-y")
        // data defaults to the ad's own SDK object but can be replaced to test bad input.
        fun details(ad: AdData, data: Any? = ad.getAd()) = listOf(ad.getAppName(data), ad.getAppPackageName(data), ad.getAppIconUrl(data),
            ad.getAppVersion(data), ad.getAdDescription(data), ad.getCorporationName(data), ad.getAppDownloadUrl(data))

        // All seven details come from the template built for com.game.x, in the getter order
        // above.
        assertEquals(listOf("App com.game.x", "com.game.x", "http://icons/com.game.x.png", "2.1", "About com.game.x", "Corp com.game.x", "http://apps/com.game.x.apk"), details(interstitial))
        assertEquals("com.game.y", details(reward)[1])
        // Null, a null template, an empty info list, null info fields and a non-SDK object are
        // tried in turn.
        for (missing in listOf(null, KsInterstitialAd(null), KsInterstitialAd(AdTemplate(emptyList())), KsInterstitialAd(AdTemplate(listOf(AdInfo(null, null)))), "no fields")) {
            // Both ad types must return seven empty strings for each bad input rather than
            // throwing.
            assertEquals(List(7) { "" }, details(interstitial, missing))
            assertEquals(List(7) { "" }, details(reward, missing))
        }
    }
}
