/*
 * Lets an app supply its own PgyerConfig.
 */
package app.pgyer.update

/**
 * 提供配置
 */
interface PgyerConfigProvider {
    fun onCreatePgyerConfig():PgyerConfig
}
