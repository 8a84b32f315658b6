package maps.api.model;

public interface Polygon {
}
