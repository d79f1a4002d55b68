// Stand-in for the AWS SDK's Region (AWS is not served).
package com.amazonaws.regions;

public class Region {
    private final Regions name;

    private Region(Regions name) {
        this.name = name;
    }

    public static Region getRegion(Regions region) {
        return new Region(region);
    }

    public String getName() {
        return name.name().toLowerCase().replace('_', '-');
    }
}
