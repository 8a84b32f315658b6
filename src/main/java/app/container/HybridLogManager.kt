/*
 * Appends timestamped error entries, with an optional exception stack trace, to one log file per
 * day in a folder under the app's external cache directory, then deletes log files dated 30 or
 * more days back. The public error method creates the folder and the day's file when needed,
 * writes the entry, and then calls the private cleanup. Pruning therefore happens each time an
 * error is logged. Files are named yyyy-MM-dd.log, and cleanup reads the date back from each file
 * name.
 */
package app.container

import android.content.Context
import android.text.format.DateFormat
import android.util.Log
import androidx.core.os.ConfigurationCompat
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * WebApp日志管理类
 */
class HybridLogManager {

    // ---------------------------------------- 静态字段/方法 ----------------------------------------

    companion object {
        // 日志文件夹名
        private const val LOG_DIR_NAME = "WebAppLog"

        // 日志文件名格式字符串
        private const val LOG_FILE_NAME = "%s.log"

        // 清理过期日志
        private fun clearInvalidLog(context: Context, logDir: File) {
            // Checks every name in the folder. parse reads only the leading yyyy-MM-dd part, so a
            // name like yyyy-MM-dd.log yields its date, and the trailing .log is ignored.
            logDir.list()?.filter { file ->
                val date = SimpleDateFormat("yyyy-MM-dd", ConfigurationCompat.getLocales(context.resources.configuration).get(0)).parse(file)
                // A name that parses to null is kept, not deleted.
                date?.let {
                    // 当天日期
                    val today = GregorianCalendar().run {
                        // Rebuilding from year, month and day drops the time of day. Both
                        // calendars then sit at midnight, so the difference below counts whole
                        // days.
                        GregorianCalendar(get(Calendar.YEAR),
                            get(Calendar.MONTH),
                            get(Calendar.DAY_OF_MONTH))
                    }
                    // 文件创建日期
                    val createdDay = GregorianCalendar().apply {
                        time = it
                    }.run {
                        GregorianCalendar(get(Calendar.YEAR),
                            get(Calendar.MONTH),
                            get(Calendar.DAY_OF_MONTH))
                    }
                    // 相隔天数
                    val diffDay = (today.timeInMillis - createdDay.timeInMillis) / 1000 / 60 / 60 / 24
                    // For example, a file from the 1st is 30 days old on the 31st and is deleted,
                    // while on the 30th it is 29 days old and is kept.
                    diffDay >= 30
                } ?: false
            }?.forEach {
                // Prints the true or false result of each delete to standard output.
                println(File(logDir, it).delete())
            }
        }

        /**
         * 记录一条错误日志
         *
         * @param context 上下文
         * @param tag 标签
         * @param message 消息内容
         * @param throwable 异常信息
         */
        fun error(context: Context,
                  tag: String,
                  message: String,
                  throwable: Throwable? = null) {
            val logDir = File(context.externalCacheDir, LOG_DIR_NAME)
            // If the folder can't be created, nothing is written and cleanup is skipped.
            if (!logDir.exists()) {
                if (!logDir.mkdirs()) {
                    Log.e("HybridLogManager", "WebApp日志文件夹创建失败")
                    return
                }
            }
            // The name depends only on the current date, so all entries from the same day go to
            // the same file.
            val logFile = File(logDir, String.format(LOG_FILE_NAME, DateFormat.format("yyyy-MM-dd", Calendar.getInstance())))
            // createNewFile is tried only when the file is missing. If that fails, the entry is
            // dropped but cleanup still runs.
            if (!logFile.exists() && !logFile.createNewFile()) {
                Log.e("HybridLogManager", "WebApp日志文件创建失败")
            } else {
                logFile.apply {
                    // Append mode keeps the earlier entries of the day.
                    val writer = FileWriter(this, true)
                    with(writer) {
                        append("${DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance())} [$tag]: $message")
                        append('\n')
                        throwable?.let {
                            append("throwable: ${throwable.message}")
                            append('\n')
                            // The stack trace goes through a PrintWriter wrapping the same
                            // FileWriter, so it follows the message line in the file.
                            it.printStackTrace(PrintWriter(writer))
                        }
                        flush()
                        close()
                    }
                }
            }
            // 清理过期的日志文件
            clearInvalidLog(context, logDir)
        }
    }
}
