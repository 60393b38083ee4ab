/* Stands in for the ad library's MRAID script. */
