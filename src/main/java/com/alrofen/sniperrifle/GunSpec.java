/*
 * Mutable record for one gun. It holds the display name and sound resources, overlay asset names
 * for the colour, red and green modes, whether the sound loops, and the scope circle's radius and
 * centre in overlay-image pixels.
 */
package com.alrofen.sniperrifle;

public final class GunSpec {

    public int nameRes;
    public String colorImage;
    public String redImage;
    public String greenImage;
    public int soundRes;
    public boolean looping;
    public int scopeRadius;
    public int scopeCenterX;
    public int scopeCenterY;

    /**
     * Leaves every field at zero, false or null.
     */
    public GunSpec() {
    }

    public GunSpec(int nameRes,
                   String colorImage,
                   String redImage,
                   String greenImage,
                   int soundRes,
                   boolean looping,
                   int scopeRadius,
                   int scopeCenterX,
                   int scopeCenterY) {
        this.nameRes = nameRes;
        this.colorImage = colorImage;
        this.redImage = redImage;
        this.greenImage = greenImage;
        this.soundRes = soundRes;
        this.looping = looping;
        this.scopeRadius = scopeRadius;
        this.scopeCenterX = scopeCenterX;
        this.scopeCenterY = scopeCenterY;
    }
}
