package app.apm.core;

/**
 * Where the APM start stands: NONE before it, STARTED until the STS token arrives, DONE after.
 */
public enum ApmStatus {
    NONE,
    STARTED,
    DONE
}
