package app.ui;

/**
 * The SDK's configuration as components receive it. The feature switches are read from its
 * concrete form, {@code app.mobile.sdk.SdkConfig}.
 */
public abstract class AppConfig {
}
