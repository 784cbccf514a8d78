package jn.app.mp3allinonepro.permissions;

/**
 * Implementers must define both the granted and the refused outcome.
 */
public interface PermissionCallback {
    void permissionGranted();
    void permissionRefused();
}
