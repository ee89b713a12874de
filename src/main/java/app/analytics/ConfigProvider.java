package app.analytics;

import com.valvilio.pitari.presentation.Pitari;

import org.jetbrains.annotations.NotNull;

/**
 * Pitari's endpoint, organization identifier and experiment status (ConfigSettings of
 * Pitari.initialize).
 */
public interface ConfigProvider {
    @NotNull
    String getEndpoint();

    @NotNull
    String getOrgIdentifier();

    void setEndpoint(@NotNull String endpoint);

    void setOrgIdentifier(@NotNull String orgIdentifier);

    void setExperimentStatus(@NotNull Pitari.ExperimentStatus experimentStatus);
}
