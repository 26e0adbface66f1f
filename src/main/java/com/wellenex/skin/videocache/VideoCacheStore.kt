/*
 * Hands out its concurrent map directly, so callers read and write entries in place.
 */
package com.wellenex.skin.videocache

import java.util.concurrent.ConcurrentHashMap

/**
 * 广告视频的缓存键，按广告ID保存
 */
object VideoCacheStore {
    private val adKeys = ConcurrentHashMap<String, String>()

    fun adKeyMap(): MutableMap<String, String> = adKeys
}
