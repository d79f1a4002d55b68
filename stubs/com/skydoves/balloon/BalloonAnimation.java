// Stand-in for the Balloon tooltip library's show animation.
package com.skydoves.balloon;

public enum BalloonAnimation {
    NONE, ELASTIC, FADE, CIRCULAR, OVERSHOOT
}
