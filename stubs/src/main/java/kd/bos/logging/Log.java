// Stand-in for the Kingdee Cosmic platform: a log that writes to standard error.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO  " + name + ": " + message);
    }

    public void error(String message) {
        System.err.println("ERROR " + name + ": " + message);
    }

    public void error(Throwable error) {
        error(String.valueOf(error));
    }

    public void error(String message, Throwable error) {
        // This stub prints only the message and the error's text, with no stack trace; the
        // platform log records the whole throwable.
        error(message + error);
    }
}
