/*
 * Static helpers for the camera preview: choosing a size from the camera's supported list, and
 * converting raw preview bytes into ARGB ints that a bitmap can take directly. The converters
 * write into an array the caller owns, which must hold at least width × height ints. They read the
 * frame with its luma plane first, as the camera delivers it.
 */
package com.alrofen.sniperrifle;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CameraUtils {

    /**
     * Sorts sizes by area, largest first.
     */
    private static Comparator sizeComparator = new SizeComparator();


    public static Camera.Size pickPreviewSize(List sizes,
                                              int screenWidth,
                                              int screenHeight) {

        // The bound used is always 800 by 600, whatever the caller passes.
        screenWidth = 800;
        screenHeight = 600;
        // Sorts the caller's list in place, so the first size that fits is the largest one that
        // fits. For example, 1280×720, 800×480 and 640×480 give 800×480. If no size fits, the
        // largest size at index 0 is returned; an empty list makes get(0) throw.
        Collections.sort(sizes, sizeComparator);
        Camera.Size result = (Camera.Size) sizes.get(0);
        Camera.Size s;
        for (int i = 0, l = sizes.size(); i < l; i++) {
            s = (Camera.Size) sizes.get(i);
            if (s.width <= screenWidth && s.height <= screenHeight) {
                result = s;
                break;
            }
        }
        return result;
    }

    /**
     * Converts GRAYSCALE buffer to ARGB.
     *
     * @param data GRAYSCALE buffer
     * @param pixels output buffer
     * @param width width of image
     * @param height height of image
     */
    public static void grayToArgb(byte[] data,
                                      int[] pixels,
                                      int width,
                                      int height) {

        // Only the first width × height bytes are read, which for an NV21 frame is the whole luma
        // plane.
        int last = width * height;
        byte luma;
        for (int i = 0; i < last; i++) {
            luma = data[i];
            // 65793 is 0x010101, so the multiply copies the byte into red, green and blue: luma
            // 0x80 becomes 0xFF808080. Masking with 0xFF stops the signed byte from
            // sign-extending.
            pixels[i] = 0xFF000000 | ((luma & 0xFF) * 65793);
        }
    }

    /**
     * Converts YUV420 NV21 to ARGB
     * @param data YUV420 data
     * @param pixels output buffer
     * @param width width of image
     * @param height height of image
     */
    public static void nv21ToArgb(byte[] data,
                                    int[] pixels,
                                    int width,
                                    int height) {

        final int frameSize = width * height;
        int yp = 0;
        for (int j = 0; j < height; j++) {
            // Chroma rows follow the luma plane, with one chroma row for every two image rows, so
            // rows 0 and 1 both start at frameSize.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++) {
                int y = (0xff & data[yp]) - 16;
                if (y < 0){
                    y = 0;
                }

                // Each chroma pair, read V then U, serves two neighbouring pixels, so it is
                // fetched only on even columns.
                if ((i & 1) == 0) {
                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }

                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                // Channels are fixed point with 10 fraction bits. Clamping to 262143 (18 bits)
                // keeps each channel within 8 bits after the shift.
                r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
                g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
                b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);

                // The shifts move bits 10–17 of each channel into its byte. For example, luma 235
                // with neutral chroma gives y = 219, 1192 × 219 = 261048, and 261048 >> 10 = 254,
                // so the pixel is 0xFFFEFEFE.
                pixels[yp] = ((r << 6) & 0xff0000) |
                        ((g >> 2) & 0xff00) |
                        ((b >> 10) & 0xff) |
                        0xff000000;
                yp++;
            }
        }
    }
}
