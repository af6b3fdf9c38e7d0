package ir.prividex.android;

/** What the build would generate: the members the code reads. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "ir.prividex.android";
}
