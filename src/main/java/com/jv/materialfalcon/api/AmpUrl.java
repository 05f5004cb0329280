package com.jv.materialfalcon.api;

/**
 * Information about the <b>Amp</b> version of a url
 */
public class AmpUrl {
    /**
     * Bound by Jackson from each entry's "url" field.
     */
    public String url;
}
