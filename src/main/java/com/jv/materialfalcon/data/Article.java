/*
 * Empty data type for Jackson; ignoreUnknown lets any JSON object map to it, discarding every
 * property.
 */
package com.jv.materialfalcon.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Article {}
