package com.jv.materialfalcon.api;

import java.util.List;

/**
 * Response containing amp urls information
 */
public class AmpResponse {
    /**
     * Jackson fills this from the JSON field of the same name.
     */
    public List<AmpUrl> ampUrls;
}
