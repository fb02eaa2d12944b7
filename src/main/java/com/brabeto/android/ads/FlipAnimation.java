/*
 * A 3D turn: on each frame the Camera moves along Z and rotates, its matrix is copied into the
 * frame's transformation, and the pivot is moved to the center.
 */
package com.brabeto.android.ads;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view between two angles around (centerX, centerY), moving it by depth along the way:
 * away while flipping out, back while flipping in. Axis 1 turns around the Y axis, else X.
 */
final class FlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean out;
    private final int axis;
    private Camera camera;

    FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth,
            boolean out, int axis) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.out = out;
        this.axis = axis;
    }

    @Override // android.view.animation.Animation
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created here rather than in the constructor, so applyTransformation relies
        // on the framework calling initialize first.
        camera = new Camera();
    }

    @Override // android.view.animation.Animation
    protected final void applyTransformation(float time, Transformation t) {
        // The angle is linear in the interpolated time: from 0 to 90 degrees, time 0.5 gives 45.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * time;
        Matrix matrix = t.getMatrix();
        camera.save();
        // With depth 300 at time 0.25, flipping out moves 75 away, while flipping in moves 225
        // away and reaches 0 at the end.
        camera.translate(0.0F, 0.0F, out ? depth * time : depth * (1.0F - time));
        if (axis == 1) {
            camera.rotateY(degrees);
        } else {
            camera.rotateX(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting by minus the center before the rotation and back after it makes the turn pivot
        // on (centerX, centerY) rather than the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
