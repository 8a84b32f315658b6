package maps.api;

public interface IProjection {
}
