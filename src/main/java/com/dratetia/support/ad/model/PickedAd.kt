package com.dratetia.support.ad.model

/**
 * 选中用于创建下载任务的广告
 */
class PickedAd(
    val adId: String,
    val adSourceType: String,
    val adFormType: String,
    val adCompany: String,
    val adName: String,
    val adBundle: String,
    val adIcon: String,
    val adVersion: String,
    val adDesc: String,
    val adDownloadUrl: String,
    val savePath: String,
)
