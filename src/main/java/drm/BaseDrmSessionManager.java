/*
 * Abstract base that adds nothing to DrmSessionManager; subclasses implement its three abstract
 * methods.
 */
package drm;

public abstract class BaseDrmSessionManager implements DrmSessionManager {}
