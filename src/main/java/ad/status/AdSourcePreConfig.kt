package ad.status

/**
 * 广告预配置数据，按平台区分：tt (csj)，gdt，ks
 */
data class AdSourcePreConfig(
    /**
     * 穿山甲(tt)广告数据
     */
    val tt:List<String>?,

    /**
     * gdt广告数据
     */
    val gt:List<String>?,

    /**
     * ks广告数据
     */
    val ks:List<String>?
)
