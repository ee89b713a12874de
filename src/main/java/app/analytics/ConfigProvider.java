package app.analytics;

import org.jetbrains.annotations.NotNull;

/**
 * Pitari's endpoint and organization identifier (ConfigSettings of Pitari.initialize).
 */
public interface ConfigProvider {
    @NotNull
    String getEndpoint();

    @NotNull
    String getOrgIdentifier();
}
