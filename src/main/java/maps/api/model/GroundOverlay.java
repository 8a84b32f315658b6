package maps.api.model;

public interface GroundOverlay {
}
