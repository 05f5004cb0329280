package com.jv.materialfalcon.api;

import java.util.List;

/**
 * Body for sending request for an amp url
 */
public class GetAmpUrlRequestBody {
    public List<String> urls;

    /**
     * Serialized by Jackson as the POST body of AmpService.batchGet.
     */
    public GetAmpUrlRequestBody(List<String> urls) {
        this.urls = urls;
    }
}
