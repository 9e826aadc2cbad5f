/*
 * Orders camera sizes by pixel area, largest first, so the biggest size within a bound can be
 * picked by a forward scan.
 */
package com.alrofen.sniperrifle;

import android.hardware.Camera;

import java.util.Comparator;

final class SizeComparator implements Comparator {

    @Override
    public final int compare(Object s1, Object s2) {
        Camera.Size size1 = (Camera.Size) s1;
        Camera.Size size2 = (Camera.Size) s2;
        // Positive when s2 has the larger area, so larger sizes sort earlier.
        return size2.width * size2.height - size1.width * size1.height;
    }
}
