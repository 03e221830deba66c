// Stand-in for the crash-report service behind BuglyUtil (not here): it keeps the user id that
// crash reports are tagged with.
package stub.crash;

public final class CrashReporter {
    public static volatile String userId;

    public static void setUserId(String id) {
        userId = id;
    }
}
