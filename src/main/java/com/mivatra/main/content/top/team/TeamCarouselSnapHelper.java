package com.mivatra.main.content.top.team;

import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * Snaps the team carousel to the item nearest its centre when a scroll ends.
 */
public class TeamCarouselSnapHelper extends LinearSnapHelper {
}
