package maps.api.model;

public interface Marker {
}
