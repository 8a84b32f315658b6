package app.pgyer.update

/**
 * 蒲公英配置
 */
class PgyerConfig
