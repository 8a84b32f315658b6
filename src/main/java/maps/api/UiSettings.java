package maps.api;

public interface UiSettings {
}
