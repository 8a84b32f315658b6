/*
 * Base class for native objects attached to a hybrid web container. It lets them call JavaScript
 * functions through the container and reach its activity, application and context. The
 * single-argument and no-argument callJsFunction overloads both pass an argument array to the
 * array overload. That overload calls the container directly on the main thread and otherwise
 * posts the call to a main-looper Handler. callJsFunctionCallback calls two function names to
 * cover both spellings of the callback suffix.
 */
package app.container

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity

/**
 * The container handles every JavaScript call and every activity or context lookup made by this
 * object.
 */
abstract class HybridObject(private val container: HybridContainer) {

    /**
     * Bound to the main looper. getMainHandler also exposes it so subclasses can post their own
     * work.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 调用JavaScript的方法
     *
     * @param param 参数
     * @param function 方法名
     */
    fun callJsFunction(function: String, param: Any?, resultCallback: ((result: String?) -> Unit)? = null) {
        // A null param means no arguments, not one null argument. For example, callJsFunction("f",
        // null) calls f with an empty array.
        if (param == null) {
            callJsFunction(function, arrayOf<Any?>(), resultCallback)
        } else {
            callJsFunction(function, arrayOf<Any?>(param), resultCallback)
        }
    }

    /**
     * 调用JavaScript的方法
     *
     * @param function 方法名
     */
    fun callJsFunction(function: String, resultCallback: ((result: String?) -> Unit)? = null) {
        callJsFunction(function, arrayOf<Any?>(), resultCallback)
    }

    /**
     * 在主线程中调用JavaScript的方法
     *
     * @param params 参数
     * @param function 方法名
     */
    fun callJsFunction(function: String, params: Array<Any?>, resultCallback: ((result: String?) -> Unit)? = null) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            container.callJsFunction(function, params, resultCallback)
        } else {
            // From any other thread the call is queued and runs later on the main thread, using
            // the same params array reference.
            mainHandler.post { container.callJsFunction(function, params, resultCallback) }
        }
    }

    /**
     * 调用H5提供的回调接口
     *
     * @param name 接口名，方法名后面会自动拼接CallBack或者Callback
     * @param param 参数
     */
    fun callJsFunctionCallback(name: String, param: Any) {
        // Both names are called every time. For example, name "login" calls loginCallBack and then
        // loginCallback, with no result callback.
        callJsFunction("${name}CallBack", arrayOf<Any?>(param), null)
        callJsFunction("${name}Callback", arrayOf<Any?>(param), null)
    }

    /**
     * 获取主线程Handler
     *
     * @return [Handler]
     */
    fun getMainHandler(): Handler {
        return mainHandler
    }

    /**
     * 获取容器
     *
     * @return [HybridContainer]
     */
    fun getWebAppContainer(): HybridContainer {
        return this.container
    }

    /**
     * 获取Activity
     *
     * @return [FragmentActivity]
     */
    fun requireActivity(): FragmentActivity {
        return container.requireActivity()
    }

    /**
     * 获取Application
     *
     * @return [Application]
     */
    fun requireApplication(): Application {
        // The application is taken from the container's activity, not from its context.
        return requireActivity().application
    }

    /**
     * 获取上下文
     *
     * @return [Context]
     */
    fun requireContext(): Context {
        // Returns the container's context directly, without going through the activity.
        return container.context
    }
}
