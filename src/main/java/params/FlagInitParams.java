package params;

/** What a flag provider is handed when it starts (FlagProvider.init); it carries nothing yet. */
public final class FlagInitParams {
}
