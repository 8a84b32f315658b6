package maps.api;

public interface CameraUpdate {
}
