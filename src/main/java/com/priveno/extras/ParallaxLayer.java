/*
 * Each frame the layer measures how far the camera centre has moved along one axis since the layer
 * was built, clamps that distance, and hands it to every registered entity. Each entity then sets
 * its own position from the base position it captured. Entities are both listed and attached as
 * children, so they draw with the layer while it steers them. Nothing accumulates between frames:
 * positions follow from the current camera alone.
 */
package com.priveno.extras;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;

import java.util.ArrayList;

/**
 * Background layer whose entities follow the camera more slowly than the level: an entity with
 * parallax factor f (negative) drifts back by 1/|f| of the camera's travel, wrapping every
 * width * reduceFrequency so it keeps covering the view. The travel counted stops at levelWidth.
 */
public class ParallaxLayer extends Entity {
    private final Camera camera;
    private final boolean isScrollable;
    private final float levelWidth;
    private final boolean parallaxOnAxisX;
    private final ArrayList<ParallaxEntity> parallaxEntities = new ArrayList<>();
    /**
     * Captured when the layer is built, so it must be built with the camera at its start; any
     * camera position short of this counts as zero travel.
     */
    private final float startCameraCenter;

    public ParallaxLayer(Camera camera, boolean isScrollable, float levelWidth, boolean parallaxOnAxisX) {
        this.camera = camera;
        this.isScrollable = isScrollable;
        this.levelWidth = levelWidth;
        this.parallaxOnAxisX = parallaxOnAxisX;
        startCameraCenter = cameraCenter();
    }

    public void attachParallaxEntity(ParallaxEntity parallaxEntity) {
        parallaxEntities.add(parallaxEntity);
        attachChild(parallaxEntity.shape);
    }

    private float cameraCenter() {
        return parallaxOnAxisX ? camera.getCenterX() : camera.getCenterY();
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        if (isScrollable) {
            // With levelWidth 3000, a camera 500 units short of its start gives travel 0, and one
            // 4000 units past it gives 3000.
            float travel = Math.max(0, Math.min(levelWidth, cameraCenter() - startCameraCenter));
            for (ParallaxEntity entity : parallaxEntities) entity.scroll(travel, parallaxOnAxisX);
        }
        super.onManagedUpdate(pSecondsElapsed);
    }

    public static class ParallaxEntity {
        private final float parallaxFactor;
        private final IEntity shape;
        private final boolean isScrollable;
        private final int reduceFrequency;
        /**
         * The base position is read in the constructor, so the shape must already be placed where
         * it should sit at zero travel.
         */
        private final float baseX;
        private final float baseY;

        public ParallaxEntity(float parallaxFactor, IEntity shape, boolean isScrollable, int reduceFrequency) {
            this.parallaxFactor = parallaxFactor;
            this.shape = shape;
            this.isScrollable = isScrollable;
            this.reduceFrequency = reduceFrequency;
            baseX = shape.getX();
            baseY = shape.getY();
        }

        private void scroll(float travel, boolean onAxisX) {
            if (!isScrollable) return;
            float period = (onAxisX ? shape.getWidth() : shape.getHeight()) * reduceFrequency;
            // Example on X: factor -4, width 800 and reduceFrequency 1 give period 800. Travel
            // 1000 makes drift 250, placing the shape at baseX+750; travel 3600 makes drift 900 %
            // 800 = 100, so the shape jumps forward to baseX+3500. A shape with zero size gets no
            // drift and moves with the camera.
            float drift = period > 0 ? (travel / Math.abs(parallaxFactor)) % period : 0;
            if (onAxisX) shape.setPosition(baseX + travel - drift, baseY);
            else shape.setPosition(baseX, baseY + travel - drift);
        }
    }
}
