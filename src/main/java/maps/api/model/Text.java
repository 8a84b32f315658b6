package maps.api.model;

public interface Text {
}
