/*
 * Bridges tinylog to Logcat. Each entry tinylog hands to write() is filtered by level for release
 * builds, mapped to a Log priority and printed under a short tag taken from the caller's class.
 */
package info.belvinex.peaksdk.util;

import android.util.Log;

import org.pmw.tinylog.Configuration;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.LogEntry;
import org.pmw.tinylog.writers.LogEntryValue;
import org.pmw.tinylog.writers.Writer;

import java.util.EnumSet;
import java.util.Set;

/**
 * tinylog writer to android.util.Log, tagged with the logging class's simple name. Builds that are
 * not debuggable write warnings and errors only.
 */
public class LogCatWriter implements Writer {

    private final boolean mDebuggable;

    public LogCatWriter(boolean debuggable) {
        mDebuggable = debuggable;
    }

    @Override
    public Set<LogEntryValue> getRequiredLogEntryValues() {
        // tinylog fills in only the values a writer asks for, so all three must be listed for
        // write() to read them.
        return EnumSet.of(LogEntryValue.LEVEL, LogEntryValue.CLASS, LogEntryValue.RENDERED_LOG_ENTRY);
    }

    @Override
    public void init(Configuration configuration) {
    }

    @Override
    public void write(LogEntry logEntry) {
        Level level = logEntry.getLevel();
        // Relies on Level's declaration order placing TRACE, DEBUG and INFO before WARNING.
        if (!mDebuggable && level.ordinal() < Level.WARNING.ordinal()) {
            return;
        }
        int priority;
        switch (level) {
            case TRACE: priority = Log.VERBOSE; break;
            case DEBUG: priority = Log.DEBUG; break;
            case INFO: priority = Log.INFO; break;
            case WARNING: priority = Log.WARN; break;
            // ERROR and any other level fall through to Log.ERROR.
            default: priority = Log.ERROR; break;
        }
        String tag = logEntry.getClassName();
        // Keeps the text after the last dot, e.g. "a.b.FeedView" becomes "FeedView"; a name
        // without a dot stays whole, since lastIndexOf gives -1.
        tag = tag == null ? "PeakSdk" : tag.substring(tag.lastIndexOf('.') + 1);
        // Tags longer than 23 characters are refused by Log before API 24. The rendered entry ends
        // with a line break, which Log adds itself.
        Log.println(priority, tag.length() > 23 ? tag.substring(0, 23) : tag, logEntry.getRenderedLogEntry().trim());
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
