package maps.api.model;

public interface TileOverlay {
}
