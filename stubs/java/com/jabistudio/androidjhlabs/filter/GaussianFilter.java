// Stand-in for AndroidJHLabs' filter.GaussianFilter: a Gaussian blur of ARGB pixels, in place.
package com.jabistudio.androidjhlabs.filter;

/**
 * Blurs in two passes, across rows into a scratch array and then down columns back into the input,
 * using 2r+1 normalized weights; radius 3 gives sigma 1 and seven weights.
 */
public class GaussianFilter {
    private float radius;

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** Blurs the width x height ARGB pixels in place (edges repeat) and returns them. */
    public int[] filter(int[] pixels, int width, int height) {
        int r = (int) Math.ceil(radius);
        if (r < 1) return pixels;
        float sigma = radius / 3;
        float[] kernel = new float[2 * r + 1];
        float total = 0;
        for (int k = -r; k <= r; k++) total += kernel[k + r] = (float) Math.exp(-k * k / (2 * sigma * sigma));
        for (int k = 0; k < kernel.length; k++) kernel[k] /= total;
        int[] tmp = new int[width * height];
        blur(kernel, pixels, tmp, width, height, true);
        blur(kernel, tmp, pixels, width, height, false);
        return pixels;
    }

    private static void blur(float[] kernel, int[] in, int[] out, int width, int height, boolean across) {
        int r = kernel.length / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float a = 0, red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int p = across ? in[y * width + Math.min(width - 1, Math.max(0, x + k))]
                            : in[Math.min(height - 1, Math.max(0, y + k)) * width + x];
                    float w = kernel[k + r];
                    a += w * (p >>> 24);
                    red += w * ((p >> 16) & 0xff);
                    green += w * ((p >> 8) & 0xff);
                    blue += w * (p & 0xff);
                }
                out[y * width + x] = Math.round(a) << 24 | Math.round(red) << 16 | Math.round(green) << 8 | Math.round(blue);
            }
        }
    }
}
