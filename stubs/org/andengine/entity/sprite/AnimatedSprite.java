// Stands in for AndEngine's AnimatedSprite: steps through tiles by frame durations (ms), looping or a set number of times.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends TiledSprite {
    private static final int LOOP_CONTINUOUS = -1;

    private long[] mFrameDurations;
    private int[] mFrames;
    private int mLoopCount;
    private int mRemainingLoopCount;
    private double mFrameMillisElapsed;
    private int mFrameIndex;
    private boolean mAnimationRunning;
    private boolean mAnimationStartedFired;
    private int mAnimationGeneration;
    private IAnimationListener mAnimationListener;

    public AnimatedSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    public AnimatedSprite(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    public boolean isAnimationRunning() { return mAnimationRunning; }

    /** All tiles, each shown pFrameDurationEach ms, looping. */
    public void animate(long pFrameDurationEach) {
        long[] durations = new long[getTileCount()];
        java.util.Arrays.fill(durations, pFrameDurationEach);
        animate(durations);
    }

    /** Tiles 0..n-1 for the n durations, looping. */
    public void animate(long[] pFrameDurations) {
        animate(pFrameDurations, true, null);
    }

    public void animate(long[] pFrameDurations, boolean pLoop, IAnimationListener pAnimationListener) {
        animate(pFrameDurations, pLoop ? LOOP_CONTINUOUS : 0, pAnimationListener);
    }

    /** Plays the tiles 1 + pLoopCount times ({@link #LOOP_CONTINUOUS}: forever). */
    public void animate(long[] pFrameDurations, int pLoopCount, IAnimationListener pAnimationListener) {
        start(pFrameDurations, range(0, pFrameDurations.length - 1), pLoopCount, pAnimationListener);
    }

    public void animate(long[] pFrameDurations, int pFirstTileIndex, int pLastTileIndex, boolean pLoop) {
        animate(pFrameDurations, pFirstTileIndex, pLastTileIndex, pLoop, null);
    }

    public void animate(long[] pFrameDurations, int pFirstTileIndex, int pLastTileIndex, boolean pLoop, IAnimationListener pAnimationListener) {
        // Nothing checks here that the durations match the tile range in length, whereas
        // AndEngine's AnimatedSprite throws IllegalArgumentException when they differ.
        start(pFrameDurations, range(pFirstTileIndex, pLastTileIndex), pLoop ? LOOP_CONTINUOUS : 0, pAnimationListener);
    }

    public void stopAnimation() {
        mAnimationRunning = false;
        mAnimationGeneration++;
    }

    public void stopAnimation(int pTileIndex) {
        stopAnimation();
        setCurrentTileIndex(pTileIndex);
    }

    private static int[] range(int pFirst, int pLast) {
        int[] frames = new int[pLast - pFirst + 1];
        for (int i = 0; i < frames.length; i++) frames[i] = pFirst + i;
        return frames;
    }

    private void start(long[] pFrameDurations, int[] pFrames, int pLoopCount, IAnimationListener pAnimationListener) {
        mFrameDurations = pFrameDurations;
        mFrames = pFrames;
        mLoopCount = pLoopCount;
        mRemainingLoopCount = pLoopCount;
        mFrameMillisElapsed = 0;
        mFrameIndex = 0;
        mAnimationListener = pAnimationListener;
        mAnimationStartedFired = false;
        mAnimationRunning = true;
        mAnimationGeneration++;
        setCurrentTileIndex(pFrames[0]);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        if (mAnimationRunning) updateAnimation(pSecondsElapsed);
        super.onManagedUpdate(pSecondsElapsed);
    }

    /** Advances the animation; stops early when a listener restarts or stops it. */
    private void updateAnimation(float pSecondsElapsed) {
        int generation = mAnimationGeneration;
        IAnimationListener listener = mAnimationListener;
        if (!mAnimationStartedFired) {
            mAnimationStartedFired = true;
            if (listener != null) {
                listener.onAnimationStarted(this, mLoopCount);
                if (generation != mAnimationGeneration) return;
            }
        }
        long total = 0;
        for (int i = 0; i < mFrames.length; i++) total += mFrameDurations[i];
        if (total <= 0) return;
        mFrameMillisElapsed += pSecondsElapsed * 1000.0;
        while (mFrameMillisElapsed >= mFrameDurations[mFrameIndex]) {
            mFrameMillisElapsed -= mFrameDurations[mFrameIndex];
            int oldFrame = mFrameIndex;
            if (mFrameIndex + 1 < mFrames.length) {
                showFrame(oldFrame, oldFrame + 1, listener);
            } else if (mRemainingLoopCount == 0) {
                mAnimationRunning = false;
                if (listener != null) listener.onAnimationFinished(this);
                return;
            } else {
                if (mRemainingLoopCount > 0) mRemainingLoopCount--;
                if (listener != null) {
                    listener.onAnimationLoopFinished(this, mRemainingLoopCount, mLoopCount);
                    if (generation != mAnimationGeneration) return;
                }
                showFrame(oldFrame, 0, listener);
            }
            if (generation != mAnimationGeneration) return;
        }
    }

    private void showFrame(int pOldFrame, int pNewFrame, IAnimationListener pListener) {
        mFrameIndex = pNewFrame;
        setCurrentTileIndex(mFrames[pNewFrame]);
        if (pListener != null && pOldFrame != pNewFrame) pListener.onAnimationFrameChanged(this, pOldFrame, pNewFrame);
    }

    public interface IAnimationListener {
        void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

        void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

        void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

        void onAnimationFinished(AnimatedSprite pAnimatedSprite);
    }
}
