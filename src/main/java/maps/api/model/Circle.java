package maps.api.model;

public interface Circle {
}
