/*
 * Mutable holder for a log level, process id, thread id and tag, handed to AppLog.initWriter; each
 * field stays 0 or null until its setter runs.
 */
package app.logging;

public class LogWriteParam {

    private int logLevel;
    private int pid;
    private int tid;
    private String tag;

    public int getLogLevel() {
        return this.logLevel;
    }

    public int getTid() {
        return this.tid;
    }

    public int getPid() {
        return this.pid;
    }

    public String getTag() {
        return this.tag;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
