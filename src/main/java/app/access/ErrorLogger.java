package app.access;

/**
 * This class is a proxy and designed for error logging which may be implemented
 * for this application.
 */
public final class ErrorLogger {
    /**
     * This method logs messages and can be used where minimized calls are
     * required.
     *
     * @param message Log message
     */
    public static void logMessage(String message) {
    } //logMessage()

    /**
     * This method logs messages and can be used where detailed information is
     * required.
     *
     * @param message Log message
     */
    public static void logDetail(String message) {
    } //logDetail()

    /**
     * This method logs messages using exceptions or throwables to protocol
     * exceptions in the code.
     *
     * @param th Exception or throwable to log
     */
    public static void logThrowable(Throwable th) {
        // Only the message is forwarded, not the stack trace. getMessage can be null, and a null
        // throwable throws here.
        logMessage(th.getMessage());
    } //logThrowable()

} //class
