package com.supersonic.mediationsdk.model;

/** Stand-in for Supersonic's placement, where a reward was earned: a plain type. */
public class Placement {
}
