/*
 * Opens classpath resources under wtp_res; for example, openResource("raw", "publickey") reads
 * "/wtp_res/raw/publickey", and a missing resource gives null.
 */
package com.velmetro.android;

import java.io.InputStream;

public class ResourceLoader {

    private static final String resourceFolder = "wtp_res";

    public static InputStream openResource(String resourceDirectory, String resourceName) {
        return ResourceLoader.class.getResourceAsStream(String.format("/%s/%s/%s", resourceFolder, resourceDirectory, resourceName));
    }
}
