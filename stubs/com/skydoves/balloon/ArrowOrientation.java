// Stand-in for the Balloon tooltip library's arrow side.
package com.skydoves.balloon;

public enum ArrowOrientation {
    BOTTOM, TOP, START, END
}
