package com.lannolor.beveryware.nineoldandroids.animation;

public class ArgbEvaluator implements TypeEvaluator {
    public ArgbEvaluator() {
    }

    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = ((Integer)startValue).intValue();
        // Alpha is masked to its byte like the other channels, so an opaque start like 0xFF000000
        // yields 255 here.
        int startA = startInt >> 24 & 255;
        int startR = startInt >> 16 & 255;
        int startG = startInt >> 8 & 255;
        int startB = startInt & 255;
        int endInt = ((Integer)endValue).intValue();
        int endA = endInt >> 24 & 255;
        int endR = endInt >> 16 & 255;
        int endG = endInt >> 8 & 255;
        int endB = endInt & 255;
        // Alpha interpolates as an unsigned byte: from 255 to 0 at fraction 0.5 gives 255 + (int)-127.5
        // = 128, and the shift below restores the top byte.
        startA += (int)((float)(endA - startA) * fraction);
        startR += (int)((float)(endR - startR) * fraction);
        startG += (int)((float)(endG - startG) * fraction);
        startB += (int)((float)(endB - startB) * fraction);
        // Each channel stays within its byte because fraction is expected in 0..1; values outside
        // that range can spill into neighbouring channels.
        return Integer.valueOf(startA << 24 | startR << 16 | startG << 8 | startB);
    }
}
