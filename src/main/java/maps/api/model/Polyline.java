package maps.api.model;

public interface Polyline {
}
