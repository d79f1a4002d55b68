// Stand-in for the Balloon tooltip library's arrow placement rule.
package com.skydoves.balloon;

public enum ArrowPositionRules {
    ALIGN_BALLOON, ALIGN_ANCHOR
}
