package com.applovin.mediation;

/**
 * Stand-in for the reward MAX grants with a rewarded ad. The project's code reads none of it, so
 * it carries nothing.
 */
public class MaxReward {
}
