package com.priveno.scene;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.priveno.base.BaseScene;
import com.priveno.object.BlockBase;
import com.priveno.object.Physics;
import com.priveno.object.Player;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

/**
 * Each block fills a 2x2 cell square of blocksArray with its top-left at (rowArray, colArray), so
 * horizontal neighbours sit two columns apart and every scan steps by 2. Adjacent blocks in a row
 * share one line body through their lineBody field.
 */
public class GameScene extends BaseScene implements Player.OnLifeChangeListener {
    private static final FixtureDef PHYSICS_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, (short)1, (short)1006, (short)0);
    private static final FixtureDef PHYSICS_SLOPINGFIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 0, 0, false, (short)1, (short)1006, (short)0);
    private static final FixtureDef ENEMY_OBSTACLE_FIXTURE_DEF = PhysicsFactory.createFixtureDef(0, 1, 0, false, (short)16, (short)172, (short)0);

    // ---------- Instance variables
    private BlockBase[][] blocksArray;
    private PhysicsWorld physicsWorld;

    /**
     * Builds one line body for each horizontal run of blocks whose cell above is empty, with a
     * thin enemy_obstacle box at both ends.
     */
    private void createLinePhysicsOverBlocks(){
        int lastColumn = blocksArray[0].length;
        for (int i = 2; i < blocksArray.length; i ++){
            int k = 0;
            for (int j = 0; j < blocksArray[0].length; j = k){
                if (blocksArray[i][j] != null && blocksArray[i-1][j] == null){
                    k = j;
                    while (k < lastColumn && blocksArray[i][k] != null){
                        k += 2;
                    }
                    // k - j counts cells, two per block, so a run needs at least two blocks; a
                    // lone block gets no line body.
                    if (k - j > 2){
                        Body body = Physics.createLineBody(i, j, k, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                        // The boxes are 4 wide and 32 tall, placed just outside each end of the
                        // run. For example, i = 10 and j = 4 give a left box centred at (126,
                        // 400).
                        PhysicsFactory.createBoxBody(physicsWorld, j * 32 - 2, 704 - i * 32 + 16, 4, 32, BodyDef.BodyType.StaticBody, ENEMY_OBSTACLE_FIXTURE_DEF).setUserData("enemy_obstacle");
                        PhysicsFactory.createBoxBody(physicsWorld, k * 32 + 2, 704 - i * 32 + 16, 4, 32, BodyDef.BodyType.StaticBody, ENEMY_OBSTACLE_FIXTURE_DEF).setUserData("enemy_obstacle");
                        while (j < k) {
                            blocksArray[i][j].lineBody = body;
                            j += 2;
                        }
                    }
                } else {
                    k = j + 1;
                }
            }
        }

    }

    /**
     * The column argument indexes the row. Going left, this returns the first filled column of the
     * run; going right, it returns the first column past the run. With blocks at 4, 6 and 8 and
     * minX = 6, left gives 4 and right gives 10.
     */
    private int getLineLength(boolean isLeft, int minX, int column){
        int length;
        if (isLeft){
            length = minX;
            while (length >= 0 && blocksArray[column][length] != null){
                length -= 2;
            }
            length += 2;
        } else {
            length = minX;
            while (length < blocksArray[0].length && blocksArray[column][length] != null){
                length += 2;
            }
        }
        return length;
    }

    /**
     * On creation the block must already be stored in blocksArray, because its own cell's lineBody
     * is read and assigned below.
     */
    public void editLineBodies(BlockBase block, boolean isCreationOperation){
        Body body;
        int length1, length2;
        boolean deactivateExisted;
        if (isCreationOperation){
            if (blocksArray[block.rowArray][block.colArray + 2] != null || blocksArray[block.rowArray][block.colArray - 2] != null){
                if (block.colArray >= 2 && blocksArray[block.rowArray][block.colArray - 2] == null){
                    if (blocksArray[block.rowArray][block.colArray + 2] != null){
                        length1 = getLineLength(false, block.colArray, block.rowArray);
                        // Since length1 is an exclusive end, a span over 2 means at least two
                        // blocks. For example, col 6 with an end of 10 spans two blocks.
                        if (Math.abs(length1 - block.colArray) > 2){
                            body = Physics.createLineBody(block.rowArray, block.colArray, length1, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                            deactivateExisted = false;
                            for (int i = block.colArray; i < length1; i += 2){
                                // The old run's blocks share one body, so deactivating the first
                                // non-null one retires it.
                                if (!deactivateExisted && blocksArray[block.rowArray][i].lineBody != null){
                                    blocksArray[block.rowArray][i].lineBody.setActive(false);
                                    deactivateExisted = true;
                                }
                                blocksArray[block.rowArray][i].lineBody = body;
                            }
                        } else if (blocksArray[block.rowArray][block.colArray + 2].lineBody != null){
                            blocksArray[block.rowArray][block.colArray + 2].lineBody.setActive(false);
                        }
                    }
                } else if (block.colArray < blocksArray[0].length - 2 && blocksArray[block.rowArray][block.colArray + 2] == null){
                    if (blocksArray[block.rowArray][block.colArray - 2] != null){
                        length1 = getLineLength(true, block.colArray, block.rowArray);
                        if (Math.abs(length1 - (block.colArray + 2)) > 2){
                            body = Physics.createLineBody(block.rowArray, length1, block.colArray + 2, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                            if (blocksArray[block.rowArray][block.colArray - 2].lineBody != null){
                                blocksArray[block.rowArray][block.colArray - 2].lineBody.setActive(false);
                            }
                            for (int i = length1; i <= block.colArray; i += 2){
                                blocksArray[block.rowArray][i].lineBody = body;
                            }
                        } else if (blocksArray[block.rowArray][block.colArray - 2].lineBody != null){
                            blocksArray[block.rowArray][block.colArray - 2].lineBody.setActive(false);
                        }
                    }
                } else {
                    // Reached when both neighbours are filled, or when the block is at column 0
                    // with a block to its right. The two runs are merged into one body.
                    length1 = getLineLength(true, block.colArray, block.rowArray);
                    length2 = getLineLength(false, block.colArray, block.rowArray);
                    body = Physics.createLineBody(block.rowArray, length1, length2, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                    for (int i = length1; i < length2; i += 2){
                        // An old body may be deactivated more than once here. The new block's own
                        // cell is skipped.
                        if (i != block.colArray && blocksArray[block.rowArray][i].lineBody != null){
                            blocksArray[block.rowArray][i].lineBody.setActive(false);
                        }
                        blocksArray[block.rowArray][i].lineBody = body;
                    }
                }
            }
        } else {
            // Bodies are only reshaped when the block's body is active, but its cells are cleared
            // in every case.
            if (block.lineBody != null && block.lineBody.isActive()){
                if (blocksArray[block.rowArray][block.colArray + 2] == null && blocksArray[block.rowArray][block.colArray - 2] == null){
                    block.lineBody.setActive(false);
                } else if(block.colArray >= 2 && blocksArray[block.rowArray][block.colArray - 2] == null){
                    // The run to the right gets a new body only if it still spans two or more
                    // blocks. A single leftover block gets no new body.
                    length1 = getLineLength(false, block.colArray + 2, block.rowArray);
                    if (Math.abs(length1 - (block.colArray + 2)) > 2){
                        body = Physics.createLineBody(block.rowArray, block.colArray + 2, length1, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                        for (int i = block.colArray + 2; i < length1; i += 2){
                            blocksArray[block.rowArray][i].lineBody = body;
                        }
                    }
                    block.lineBody.setActive(false);
                } else if (block.colArray < blocksArray[0].length - 2 && blocksArray[block.rowArray][block.colArray + 2] == null){
                    length1 = getLineLength(true, block.colArray - 2, block.rowArray);
                    if (Math.abs(block.colArray - length1) > 2){
                        body = Physics.createLineBody(block.rowArray, length1, block.colArray, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                        for (int i = length1; i < block.colArray; i += 2){
                            blocksArray[block.rowArray][i].lineBody = body;
                        }
                    }
                    block.lineBody.setActive(false);
                } else {
                    // The block sits inside a run, so it is split into a right part and a left
                    // part, each rebuilt separately.
                    length1 = getLineLength(false, block.colArray + 2, block.rowArray);
                    if (Math.abs(length1 - (block.colArray + 2)) > 2){
                        body = Physics.createLineBody(block.rowArray, block.colArray + 2, length1, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                        for (int i = block.colArray + 2; i < length1; i += 2){
                            blocksArray[block.rowArray][i].lineBody = body;
                        }
                    }
                    length1 = getLineLength(true, block.colArray - 2, block.rowArray);
                    if (Math.abs(block.colArray - length1) > 2){
                        body = Physics.createLineBody(block.rowArray, length1, block.colArray, physicsWorld, PHYSICS_FIXTURE_DEF, PHYSICS_SLOPINGFIXTURE_DEF);
                        for (int i = length1; i < block.colArray; i += 2){
                            blocksArray[block.rowArray][i].lineBody = body;
                        }
                    }
                    block.lineBody.setActive(false);
                }
            }
            blocksArray[block.rowArray][block.colArray] = null;
            blocksArray[block.rowArray][block.colArray + 1] = null;
            blocksArray[block.rowArray + 1][block.colArray] = null;
            blocksArray[block.rowArray + 1][block.colArray + 1] = null;

        }
    }

}
