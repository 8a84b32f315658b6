package app.umeng.share

/**
 * 分享配置，由[UmengShareConfigProvider]提供。
 */
class UmengShareConfig
