package maps.api;

public interface MarkerDragListener {
}
