/*
 * Field-less bus event posted after the stream stores a direct message.
 */
package com.jv.materialfalcon.streaming;

public class StreamNewDMEvent {
}
