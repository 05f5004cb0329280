/*
 * Five tweet categories; their ordinals follow declaration order, from TWEET at 0 to GAP at 4.
 */
package com.jv.materialfalcon.data.model;

public enum TweetType
{
	TWEET, MENTION, STAT, DM, GAP
}
