/*
 * A contract for computing a value between start and end at a given fraction.
 */
package com.lannolor.beveryware.nineoldandroids.animation;

public interface TypeEvaluator<T> {
    T evaluate(float fraction, T startValue, T endValue);
}
