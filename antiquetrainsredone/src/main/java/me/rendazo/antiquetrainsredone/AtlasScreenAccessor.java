/*
 * Lets the overlay read the atlas book's size and scale, and add its toggle.
 */
package me.rendazo.antiquetrainsredone;

public interface AtlasScreenAccessor {
    int getBookHeight();
    int getBookWidth();
    double getPixelsPerBlockTrain();
    void addTrackButtonChild();
}
