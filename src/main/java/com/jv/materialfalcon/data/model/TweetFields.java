/*
 * A class with no fields, methods or constructors declared in it.
 */
package com.jv.materialfalcon.data.model;

public class TweetFields
{
}
