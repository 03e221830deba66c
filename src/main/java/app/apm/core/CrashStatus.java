package app.apm.core;

/**
 * Whether the host lets crash logs be uploaded; without permission they are deleted unsent.
 */
public enum CrashStatus {
    NO_PERMISSION,
    HAS_PERMISSION
}
