/*
 * Draws an animated figure built from GameScreen's per-bank tables, and measures it. setSource
 * picks the bank and the slot. setFrame starts an animation state for one frame of that bank, and
 * advance moves that state forward. paint and computeBounds both walk the current frame's layers
 * through drawTiles: paint draws each tile at x,y, and computeBounds collects the tiles' extent in
 * local coordinates. A frameIndex of -1 turns off animation, drawing and measuring alike.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class Actor {

    /**
     * First index into every per-bank GameScreen table that drawTiles and setFrame read.
     */
    int bank;
    /**
     * Selects the swapRows entry that drawTiles uses to remap layer entries. ActorChecks sets it
     * to a 1-based index minus one before painting.
     */
    int slot;
    /**
     * Per-tile transform bits read in drawTiles: 2 mirrors x, 1 mirrors y, and 4 swaps the axes
     * after mirroring.
     */
    int flags;
    int frameIndex;
    /**
     * Only bit 0x10 is read, and it turns on the drawsOwnTile skip.
     */
    private int drawFlags;
    int x;
    int y;
    /**
     * Animation state from startAnimation. Element [0][8] picks the current entry of animFrames.
     */
    int[][] frames;
    /**
     * Non-null only while paint runs, so mode 0 of drawTiles has a target to draw on.
     */
    Graphics graphics;
    /**
     * Allocated on the first computeBounds call and laid out as minX, minY, maxX, maxY.
     */
    int[] bounds;
    /**
     * One reusable cell {id, dx, dy}. resetCell overwrites it for each layer, so every cell
     * carries zero offsets.
     */
    private short[][] buffer = new short[1][3];

    public Actor() {
        // Starts with no frame, so advance and drawTiles do nothing until setFrame is given
        // another value.
        frameIndex = -1;
    }

    /**
     * The fourth parameter is not read. With frame -1 only frameIndex changes, and the old frames,
     * flags and drawFlags stay in place without effect, because drawTiles returns early. Returns
     * this so calls can be chained.
     */
    public final Actor setFrame(
            int frame,
            int flags,
            boolean loop,
            int unused,
            int drawFlags) {
        this.frameIndex = frame;

        if (frame != -1) {
            // The delay comes from animDelays for this bank and frame, and the new state replaces
            // the previous one.
            frames = GameScreen.startAnimation(
                    GameScreen.createState(),
                    GameScreen.animDelays[bank][frameIndex],
                    1,
                    1,
                    loop,
                    0
            );

            this.flags = flags;
            this.drawFlags = drawFlags;
        }

        return this;
    }

    public final void paint(Graphics graphics) {
        this.graphics = graphics;
        // Tile coordinates are relative to the actor. The opposite translate afterwards restores
        // the caller's origin.
        graphics.translate(x, y);
        drawTiles(0);
        graphics.translate(-x, -y);
        // Cleared so that the Graphics is not kept once painting ends.
        this.graphics = null;
    }

    public final void computeBounds() {
        if (bounds == null) {
            bounds = new int[4];
        }

        // Starting from an empty range lets the first tile set both ends. If no tile is visited,
        // the MAX and MIN values remain.
        bounds[0] = Integer.MAX_VALUE;
        bounds[1] = Integer.MAX_VALUE;
        bounds[2] = Integer.MIN_VALUE;
        bounds[3] = Integer.MIN_VALUE;

        drawTiles(2);
    }

    public final void advance(int steps) {
        if (frameIndex != -1) {
            GameScreen.moveState(frames, steps);
        }
    }

    public final Actor setSource(int bank, int slot) {
        this.bank = bank;
        this.slot = slot;
        return this;
    }

    /**
     * Mode 0 paints and mode 2 widens bounds. Mode 1 walks the tiles, including any drawsOwnTile
     * calls, without painting or measuring.
     */
    private void drawTiles(int mode) {
        if (frameIndex == -1) {
            return;
        }

        // The current frame's code selects the group of layers to walk.
        short frameCode = GameScreen.animFrames[bank][frameIndex][frames[0][8]];

        // Runs exactly once, with pass 0.
        for (int pass = 0; pass >= 0; pass--) {
            short group = frameCode;

            // Layers go from last to first, so in mode 0 layer 0 is painted last and ends up on
            // top.
            for (int k = GameScreen.layerCounts[bank][group] - 1; k >= 0; k--) {
                short entry = GameScreen.animTable[bank][group][k];
                short[][] cells;
                byte rowIndex;

                // A row of -1 uses entries as they are. Otherwise swapKeys[rowIndex] maps an entry
                // to swapValues at the same index. The binary search needs that row sorted
                // ascending.
                if ((rowIndex = GameScreen.swapRows[bank][slot]) != -1) {
                    short[] values = GameScreen.swapKeys[rowIndex];

                    int hi = values.length - 1;
                    int lo = 0;
                    int found;

                    for (;;) {
                        if (lo > hi) {
                            found = -1;
                            break;
                        }

                        int mid = (lo + hi) >> 1;
                        short probe;

                        if ((probe = values[mid]) == entry) {
                            found = mid;
                            break;
                        }

                        // entry differs from probe here, so one bound always moves and the loop
                        // ends.
                        if (entry < probe) {
                            hi = mid - 1;
                        } else if (entry > probe) {
                            lo = mid + 1;
                        }
                    }

                    if (found == -1) {
                        // An entry that is missing from the sorted key row is used unchanged.
                        resetCell(buffer[0], entry);
                        cells = buffer;
                    } else {
                        // A match is replaced from the same column. For example, with keys {5, 9,
                        // 12} and entry 9 found at index 1, swapValues[row][1] is drawn.
                        short second =
                                GameScreen.swapValues[rowIndex][found];

                        resetCell(buffer[0], second);
                        cells = buffer;
                    }
                } else {
                    resetCell(buffer[0], entry);
                    cells = buffer;
                }

                for (int p = 0; p < cells.length; p++) {
                    short id = cells[p][0];
                    // The position is the layer offset plus the cell offset, and the cell offset
                    // is zero here.
                    int px = 0
                            + GameScreen.layerX[bank][group][k]
                            + cells[p][1];
                    int py = 0
                            + GameScreen.layerY[bank][group][k]
                            + cells[p][2];

                    short w = GameScreen.cellWidths[id];
                    short h = GameScreen.cellHeights[id];

                    // Mirroring maps the range [px, px+w) to [-(px+w), -px). For example, px 3 and
                    // w 4 give -7.
                    if ((flags & 2) != 0) px = -(px + w);
                    if ((flags & 1) != 0) py = -(py + h);

                    // The axes are swapped after mirroring, so width and height trade places as
                    // well.
                    if ((flags & 4) != 0) {
                        int swap = px; px = py; py = swap;
                        short swapW = w; w = h; h = swapW;
                    }

                    // With drawFlags 0x10, tiles for which drawsOwnTile is true are skipped both for
                    // drawing and for bounds.
                    if ((drawFlags & 0x10) != 0
                            && GameScreen.drawsOwnTile(this, id, px, py)) {
                        continue;
                    }

                    if (mode == 0) {
                        // Ids below 833 draw through tileSprites. Higher ids fill a solid
                        // rectangle, and a cellValues entry of -1 draws nothing.
                        if (id < 833) {
                            // Bit 4 of flags passes straight through. Bits 2 and 1 are shifted by
                            // tileFlags[id] >> 2 before masking. With a shift of 1, flags 2
                            // contributes 1 and flags 1 contributes 2, so the two mirror bits
                            // trade places. The result is XORed with the tile's own bits.
                            int flip =
                                    GameScreen.tileFlags[id]
                                    ^ (flags
                                            & 4
                                            | (flags
                                                << (GameScreen.tileFlags[id] >> 2)
                                            & 2)
                                        | (flags
                                            >> (GameScreen.tileFlags[id] >> 2)
                                            & 1));

                            GameScreen.drawSprite(
                                    graphics,
                                    GameScreen.tileSprites[id],
                                    px,
                                    py,
                                    flip
                            );
                        } else {
                            int colorIdx;

                            if ((colorIdx =
                                    GameScreen.cellValues[id]) != -1) {
                                graphics.setColor(colorIdx);
                                graphics.fillRect(px, py, w, h);
                            }
                        }
                    } else if (mode != 1) {
                        // Bounds are taken from the transformed coordinates, which keeps them
                        // matched to what mode 0 would draw.
                        bounds[0] =
                                px < bounds[0] ? px : bounds[0];

                        bounds[2] =
                                px + w < bounds[2] ? bounds[2] : px + w;

                        bounds[1] =
                                py < bounds[1] ? py : bounds[1];

                        bounds[3] =
                                py + h < bounds[3] ? bounds[3] : py + h;
                    }
                }
            }
        }
    }

    /**
     * Sets the tile id and clears both offsets.
     */
    private static void resetCell(short[] cell, short value) {
        cell[0] = value;
        cell[1] = 0;
        cell[2] = 0;
    }
}
