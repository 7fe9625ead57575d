// Stand-in for the backport's CopperGolemState (a small replacement written from the mod's calls, not the real enum).
package com.github.smallinger.copperagebackport.entity;

public enum CopperGolemState { IDLE, GETTING_ITEM, DROPPING_ITEM }
