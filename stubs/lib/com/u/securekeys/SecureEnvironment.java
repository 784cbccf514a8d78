// Stands in for the SecureKeys library's SecureEnvironment (not served here). The strings the app
// hides in ProcessedMap are left hidden: this decodes nothing and finds no key.
package com.u.securekeys;

public final class SecureEnvironment {
    private SecureEnvironment() {
    }

    public static String getString(String key) {
        return null;
    }
}
