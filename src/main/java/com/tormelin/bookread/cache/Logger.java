/*
 * Writes log lines to the Android log, tagged with the calling class and prefixed with the
 * caller's line number and method. Each level method tests its own bit in the static enabledFlags
 * mask and then calls logWithLevel. logWithLevel finds the caller by walking a fresh stack trace
 * past every Logger frame, formats the message by kind (Throwable, array or other object) and
 * prints it. The timing helpers share startMillis. printValues and logStackTrace write directly
 * without checking the mask.
 */
package com.tormelin.bookread.cache;

import android.util.Log;

import java.lang.reflect.Array;

public class Logger {
    public static final int FLAG_NONE = 0x0;
    public static final int FLAG_VERBOSE = 0x1;
    public static final int FLAG_DEBUG = 0x2;
    public static final int FLAG_INFO = 0x4;
    public static final int FLAG_WARN = 0x8;
    public static final int FLAG_ERROR = 0x10;
    public static final int FLAG_ALL = 0x1f;
    
    /**
     * The bits are independent rather than a threshold. setEnabledFlags(FLAG_DEBUG | FLAG_ERROR)
     * keeps debug and error output while verbose, info and warn output is dropped.
     */
    private static int enabledFlags = FLAG_ALL;
    private static String loggerClassName = Logger.class.getName();
    
    private Logger() {
    }
    
    /**
     * 方便调试，打印所有（基本）类型和对象等参数
     */
    public static void printValues(Object...values) {
        StringBuilder sb = new StringBuilder();
        // Values are joined with ", " and null elements print as "null". Called with no arguments,
        // it logs an empty line.
        for (int i = 0; i < values.length; ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(values[i]);
        }
        Log.v("print", sb.toString());
    }
    
    /**
     * 使用Verbose级别输出调试信息，用于输出VERBOSE、DEBUG、INFO、WARNING和ERROR
     * 级别的所有调试信息
     */
    public static void verbose() {
        verbose(null);
    }
    
    /**
     * 使用Verbose级别输出调试信息，用于输出VERBOSE、DEBUG、INFO、WARNING和ERROR
     * 级别的所有调试信息
     *
     * @param message 调试信息，可为Throwable对象
     */
    public static void verbose(Object message) {
        if ((enabledFlags & FLAG_VERBOSE) == 0) {
            return;
        }
        logWithLevel(Log.VERBOSE, message);
    }
    
    /**
     * 使用Debug级别输出调试信息，用于输出DEBUG、INFO、WARNING和ERROR级别的所
     * 有调试信息
     */
    public static void debug() {
        debug(null);
    }
    
    /**
     * 使用Debug级别输出调试信息，用于输出DEBUG、INFO、WARNING和ERROR级别的所
     * 有调试信息
     *
     * @param message 调试信息，可为Throwable对象
     */
    public static void debug(Object message) {
        if ((enabledFlags & FLAG_DEBUG) == 0) {
            return;
        }
        logWithLevel(Log.DEBUG, message);
    }
    
    /**
     * 使用Info级别输出调试信息，用于输出INFO、WARNING和ERROR级别的所有调试信息
     */
    public static void info() {
        info(null);
    }
    
    /**
     * 使用Info级别输出调试信息，用于输出INFO、WARNING和ERROR级别的所有调试信息
     *
     * @param message 调试信息，可为Throwable对象
     */
    public static void info(Object message) {
        if ((enabledFlags & FLAG_INFO) == 0) {
            return;
        }
        logWithLevel(Log.INFO, message);
    }
    
    /**
     * 使用Warn级别输出调试信息，用于输出WARNING和ERROR级别的所有调试信息
     */
    public static void warn() {
        warn(null);
    }
    
    /**
     * 使用Warn级别输出调试信息，用于输出WARNING和ERROR级别的所有调试信息
     *
     * @param message 调试信息，可为Throwable对象
     */
    public static void warn(Object message) {
        if ((enabledFlags & FLAG_WARN) == 0) {
            return;
        }
        logWithLevel(Log.WARN, message);
    }
    
    /**
     * 使用Error级别输出调试信息，用于输出ERROR级别的所有调试信息
     */
    public static void error() {
        error(null);
    }
    
    /**
     * 使用Error级别输出调试信息，用于输出ERROR级别的所有调试信息
     *
     * @param message 调试信息，可为Throwable对象
     */
    public static void error(Object message) {
        if ((enabledFlags & FLAG_ERROR) == 0) {
            return;
        }
        logWithLevel(Log.ERROR, message);
    }
    
    /**
     * 获取日志调用栈中第一个类名不是Logger的调用者信息，以数组形式返回，数组中
     * 依次包含调用者的类名、函数名和行号。
     */
    private static String[] getCallerInfo() {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        // Index 3 skips getCallerInfo, logWithLevel and the level method. Frames from Logger's own
        // no-argument or timing wrappers are then skipped by the class-name check. So error(e)
        // called from clearFieldsOf reports that method of ActivityFieldCleaner.
        for (int i = 3; i < stackTraceElements.length; i++) {
            String className = stackTraceElements[i].getClassName();
            if (loggerClassName.equals(className)) {
                continue;
            }
            String[] callerInfo = new String[3];
            if (className.contains(".")) {
                className = className.substring(className.lastIndexOf('.') + 1);
            }
            // A name like "pkg.Foo$Bar" is cut to "Foo$Bar" above and to "Foo" here, so inner and
            // anonymous classes log under their outer class.
            if (className.indexOf('$') > 0) {
                callerInfo[0] = className.substring(0, className.indexOf('$'));
            } else {
                callerInfo[0] = className;
            }
            callerInfo[1] = stackTraceElements[i].getMethodName();
            callerInfo[2] = String.valueOf(stackTraceElements[i].getLineNumber());
            return callerInfo;
        }
        // When no caller frame is found, every part is null and the tag reads "[null]".
        return new String[]{null, null, null};
    }
    
    /**
     * 指定调试信息级别输出日志
     * @param level 日志级别
     * @param message 日志输出信息
     */
    private static void logWithLevel(int level, Object message) {
        String[] callerInfo = getCallerInfo();
        String className = "[" + callerInfo[0] + "]";
        // The message starts as line number then method, e.g. "42[run]". Other objects are
        // appended with no separator, so debug(250L) from there gives "42[run]250".
        String fileAndLine = callerInfo[2] + "[" + callerInfo[1] + "]";
        if (message == null || message instanceof Throwable) {
            if (message != null) {
                fileAndLine +=
                    "\n" + Log.getStackTraceString((Throwable) message);
            }
        } else if (message.getClass().isArray()) {
            int length = Array.getLength(message);
            String arrayType = message.getClass().getSimpleName();
            // Rewrites the simple name to include the length, so an int array of 3 becomes
            // "int[3]". It is followed by ": " and the first element when that element is not
            // null.
            arrayType = arrayType.substring(0, arrayType.length() - 1) +
                length + "]";
            fileAndLine += arrayType;
            if (length > 0) {
                Object obj = Array.get(message, 0);
                if (obj != null) {
                    fileAndLine += ": " + obj.toString();
                }
            }
        } else {
            fileAndLine += message;
        }
        printLine(level, className, fileAndLine, null);
    }
    
    private static void printLine(
        int priority,
        String tag,
        String message,
        Throwable tr) {
        Log.println(priority, tag, message);
    }
    
    /**
     * 设置启用日志标志位，可设置需要输出的日志级别，默认ALL启用所有
     *
     * @param flags 输出日志级别标志位，由FLAG_*组成
     */
    public static void setEnabledFlags(int flags) {
        // Bits above FLAG_ALL are discarded, so 0x3f stores 0x1f.
        enabledFlags = flags & FLAG_ALL;
    }
    
    private static long startMillis = 0;
    
    /**
     * 重新设置逻辑耗时统计起始时间
     *
     * @param millis 起始时间，来自System.currentTimeMillis()返回值
     */
    public static void resetTimer(long millis) {
        startMillis = millis;
        // Logs an empty debug line that shows only where the timer was reset.
        debug();
    }
    
    /**
     * 打印逻辑耗时统计信息
     */
    public static void logElapsed() {
        long endMillis = System.currentTimeMillis();
        // Without a prior resetTimer, the first call sets the start to now and logs 0. startMillis
        // is not advanced here, so later calls measure from the same start: a reset at 1000 and a
        // call at 1250 logs 250.
        if (startMillis == 0) {
            startMillis = endMillis;
        }
        debug(endMillis - startMillis);
    }
    
    /**
     * 输出调用栈
     */
    public static void logStackTrace() {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder();
        int length = Math.min(100, stackTraceElements.length);
        // Starts at 1 to skip this method's own frame and stops below 100 frames. The direct
        // caller is logged at INFO and deeper frames at VERBOSE, each as "index@method<tab>line"
        // under the simple class name.
        for (int i = 1; i < length; i++) {
            sb.setLength(0);
            sb.append(i);
            sb.append('@');
            sb.append(stackTraceElements[i].getMethodName());
            sb.append('\t');
            sb.append(stackTraceElements[i].getLineNumber());
            String className = stackTraceElements[i].getClassName();
            Log.println(
                i == 1 ? Log.INFO : Log.VERBOSE,
                className.substring(className.lastIndexOf('.') + 1),
                sb.toString());
        }
    }
}
