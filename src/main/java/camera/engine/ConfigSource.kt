package camera.engine

/**
 * Source of the camera configuration handed down to the render and camera threads.
 */
interface ConfigSource
