// Stand-in for the AWS SDK's Regions (AWS is not served).
package com.amazonaws.regions;

public enum Regions {
    SA_EAST_1
}
