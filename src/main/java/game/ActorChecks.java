/*
 * Holds one figure's game values: kind, guestCount, mode, health from 0 to 10, six slot values and
 * timers read from statTable. Each instance borrows Actors from static pools. setState(1) takes a
 * free Actor from pool as current, setState(2) on kind 5 also takes a left and right pair, and
 * release returns them. initPools must run before any instance reaches state 1 or 2, and
 * resetPools frees every pool slot at once. drawSprite, drawBar and drawStatusBar draw through the
 * borrowed Actors and the static bar sprites, icons and sizes assigned elsewhere.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class ActorChecks {

    /**
     * One row per kind, so kind must be 0..7. Columns 2 and 3 feed computePay and 8 to 16 feed
     * loadTimers and computeStat.
     */
    private static short[][] statTable = {
            {3, 1, 10, 10, 0, 0, 0, 1, 0, 5000, 0, 0, 0, 0, 5000, 0, 0, 0, 0},
            {
                3, 1, 10, 10, 0, 0, 0, 1,
                10000, 14000, 4000, 12000,
                6000, 13000, 14000, 4000,
                12000, 8000, 12000
            },
            {
                3, 1, 5, 10, 0, 0, 0, 1,
                15000, 21000, 4000, 17000,
                6000, 17000, 21000, 4000,
                17000, 8000, 17000
            },
            {
                3, 1, 20, 10, 0, 0, 0, 1,
                7000, 10000, 4000, 9000,
                6000, 10000, 9500, 4000,
                10000, 8000, 10000
            },
            {
                3, 1, 20, 10, 0, 7000, 10, 0,
                7000, 10000, 4000, 9000,
                6000, 10000, 9500, 4000,
                10000, 8000, 10000
            },
            {
                3, 1, 15, 10, 70, 7000, 0, 0,
                10000, 14000, 4000, 12000,
                6000, 13000, 14000, 4000,
                12000, 8000, 12000
            },
            {
                3, 1, 10, 10, 0, 0, 0, 2,
                15000, 21000, 4000, 17000,
                6000, 17000, 21000, 4000,
                17000, 8000, 17000
            },
            {
                3, 1, 10, 10, 0, 0, 0, 0,
                10000, 14000, 4000, 12000,
                6000, 13000, 14000, 4000,
                12000, 8000, 12000
            }
    };

    /**
     * Indexed by spawnSprite's index, and the value becomes the Actor's bank. Indices 0 and 1 both
     * give bank 4, and the pair sprites use indices 8 and 9, which give banks 11 and 12.
     */
    public static final int[] typeIds = {
            4, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14
    };

    /**
     * labelHeight, width and height set the layout of drawBar.
     */
    public static int labelHeight;
    public static int width;
    public static int height;
    public static Sprite barBase;
    public static Sprite barLeft;
    public static Sprite barRight;
    public static Sprite barBoost;
    public static Sprite[] icons;
    public static int[] colors = {
            0xFF0000, 0xFFFF00, 0x00FF00, 0x0000FF, 0xCE34D6
    };

    /**
     * Eleven shared Actors, with poolUsed marking the ones lent out.
     */
    private static Actor[] pool;
    /**
     * Six left and right pairs for kind 5 in state 2, tracked by pairUsed.
     */
    private static Actor[] leftPool;
    private static Actor[] rightPool;
    private static boolean[] poolUsed;
    private static boolean[] pairUsed;

    public static void initPools() {
        // When all 11 Actors are taken, setState(1) finds none and current stays null.
        pool = new Actor[11];
        poolUsed = new boolean[11];

        for (int i = 0; i < pool.length; i++) {
            pool[i] = new Actor();
        }

        leftPool = new Actor[6];
        rightPool = new Actor[6];
        pairUsed = new boolean[6];

        for (int i = 0; i < 6; i++) {
            leftPool[i] = new Actor();
            rightPool[i] = new Actor();
        }
    }

    public static void resetPools() {
        for (int i = 0; i < poolUsed.length; i++) {
            poolUsed[i] = false;
        }

        for (int i = 0; i < pairUsed.length; i++) {
            pairUsed[i] = false;
        }
    }
    /**
     * The number of slots drawBar reads and the multiplier in computePay. drawBar indexes slots
     * with it, so it must not exceed 6.
     */
    public int guestCount;
    public int kind;
    public int mode;
    /**
     * Kept between 0 and 10 by heal and takeDamage, and init sets it to 6.
     */
    public int health;
    public int phaseDelay;
    public int patience;
    /**
     * Zero means empty. Any other value is a 1-based icon index.
     */
    public int[] slots = new int[6];
    public Actor current;
    private Actor leftSprite;
    private Actor rightSprite;
    private int poolIndex;
    private int pairIndex;
    /**
     * The values the shown code sets are 0 (nothing borrowed), 1 (single sprite), 2 (pair, which
     * only kind 5 allocates) and 3 (released).
     */
    public int state;
    public ActorChecks(int kind, int guestCount, int mode, int[] slotValues) {
        init(kind, guestCount, mode, slotValues);
    }

    public final void init(int kind, int guestCount, int mode, int[] slotValues) {
        this.guestCount = guestCount;
        this.kind = kind;
        this.mode = mode;

        // Copies exactly six values, so slotValues needs at least six.
        System.arraycopy(slotValues, 0, this.slots, 0, 6);

        this.health = 6;
        // State 0 borrows nothing, and current is cleared afterwards.
        setState(0);
        this.current = null;
    }

    public final void setState(int state) {
        this.state = state;

        // --- single sprite state transitions ---
        if (this.state == 1) {
            // Only acts while current is null, so repeated setState(1) calls keep the same Actor.
            if (this.current == null) {
                for (int i = 0; i < poolUsed.length; i++) {
                    if (!poolUsed[i]) {
                        this.poolIndex = i;
                        poolUsed[i] = true;
                        this.current = pool[i];

                        // kind indexes typeIds, and the sprite starts on frame 10 without looping.
                        spawnSprite(this.current, this.kind);
                        setSpriteFrame(10, false, 0);
                        break;
                    }
                }
            }
        }

        // --- paired sprite transitions ---
        else if (this.state == 2) {
            // current is left untouched, so the pair is added to the Actor borrowed in state 1.
            if (this.kind == 5) {
                for (int i = 0; i < pairUsed.length; i++) {
                    if (!pairUsed[i]) {
                        this.pairIndex = i;
                        pairUsed[i] = true;

                        this.leftSprite = leftPool[i];
                        this.rightSprite = rightPool[i];

                        spawnSprite(this.leftSprite, 8);
                        spawnSprite(this.rightSprite, 9);
                        break;
                    }
                }
            }
        }
    }


    /**
     * The pair is freed only for kind 5 in state 2, and the slot at poolIndex is freed in every
     * case. current still refers to the returned Actor.
     */
    public final void release() {
        if (this.kind == 5) {
            if (this.state == 2) {
                pairUsed[this.pairIndex] = false;
            }
        }

        poolUsed[this.poolIndex] = false;
        this.state = 3;
    }

    /**
     * patience is set on every call, even when nothing heals. Returns false at full health or for
     * amount 0; otherwise health is capped, e.g. 8 + 5 gives 10.
     */
    public final boolean heal(int amount) {
        patience = this.statTable[this.kind][8];
        if (this.health == 10 || amount == 0) {
            return false;
        }
        this.health = Math.min(this.health + amount, 10);
        // State 1 shows frame 11. Other states show frame 7 with draw flag 16, which turns on the
        // drawsOwnTile skip in Actor.
        if (this.state == 1) {
            this.setSpriteFrame(11, false, 0);
        } else {
            this.setSpriteFrame(7, false, 16);
        }
        return true;
    }


    /**
     * mode other than 0, or debugFlag, ignores the damage. The result is true only when amount is
     * positive and health stays above 0. For example, health 3 and amount 5 give 0 and return
     * false.
     */
    public final boolean takeDamage(int amount) {
        if (this.mode != 0 || GameScreen.debugFlag) {
            return false;
        }
        this.health = Math.max(0, this.health - amount);

        if (this.health == 0 || amount <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Types 0, 2, 3 and 6 load a pair of statTable columns, and every other type leaves both
     * values at 0. For example, kind 1 with type 2 gives phaseDelay 4000 and patience 12000.
     */
    public final void loadTimers(byte type) {
        this.phaseDelay = 0;
        this.patience = 0;
        switch (type) {
            case 0:
                this.phaseDelay = 0;
                this.patience = this.statTable[this.kind][8];
                 return;
            case 2:
                this.phaseDelay =
                    this.statTable[this.kind][10];
                this.patience =
                    this.statTable[this.kind][11];
            return;

            case 3:
                this.phaseDelay =
                    this.statTable[this.kind][12];
                this.patience =
                    this.statTable[this.kind][13];
            return;

            case 6:
                this.phaseDelay =
                    this.statTable[this.kind][15];
                this.patience =
                    this.statTable[this.kind][16];
            return;

            default:
            return;
        }
    }


    /**
     * Type 1 reads column 9 and halves it under debugFlag, so 14000 becomes 7000. Type 5 reads
     * column 14. Other types return 0.
     */
    public final int computeStat(byte type) {
        int result = 0;
        switch (type) {
            case 1:
                result = this.statTable[this.kind][9];
                if (GameScreen.debugFlag) {
                    result = result >> 1;
                }
                break;
            case 5:
                result = this.statTable[this.kind][14];
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * There is no range check: index must be from 0 to 18, and kind from 0 to 7.
     */
    public final int statAt(int index) {
        return this.statTable[this.kind][index];
    }

    /**
     * For example, kind 1 with health 6 and guestCount 4 gives 10 + 6*10 + 4*10 = 110.
     */
    public final int computePay() {
        return this.statAt(2)
            + this.health * this.statAt(3)
            + this.guestCount * this.statAt(2);
    }
    public static void spawnSprite(Actor actor, int index) {
        // The slot is reset to 0 each time.
        actor.setSource(typeIds[index], 0);
    }

    public static boolean isMarker(Actor actor) {
        if (actor.bank == 11) {
            return true;
        }
        return false;
    }

    public static boolean isSpecial(Actor actor) {
        if (actor.bank == 7) {
            return true;
        }
        return false;
    }
    /**
     * -2 puts current on frame 14 and the pair on frame 10. -1 moves current to bank 14, frame 0,
     * with no draw flags, and leaves the pair alone. Any other frame goes to current and, for kind
     * 5 in state 2, to the pair. flags becomes the Actor's drawFlags, and its own flags are set to
     * 0.
     */
    public final void setSpriteFrame(int frame, boolean loop, int flags) {
        if (frame == -2) {
            this.current.setFrame(14, 0, loop, 0, flags);
            if (this.kind != 5 || this.state != 2) {
                return;
            }
            this.leftSprite.setFrame(10, 0, loop, 0, flags);
            this.rightSprite.setFrame(10, 0, loop, 0, flags);
        } else if (frame == -1) {
            this.current.setSource(14, 0);
            this.current.setFrame(0, 0, loop, 0, 0);
        } else {
            this.current.setFrame(frame, 0, loop, 0, flags);
            if (this.kind == 5 && this.state == 2) {
                this.leftSprite.setFrame(frame, 0, loop, 0, flags);
                this.rightSprite.setFrame(frame, 0, loop, 0, flags);
            }
        }
    }


    /**
     * After advancing, a state 1 sprite for which isBlocked is true goes back to frame 12 when
     * health is 2 or less, and to frame 10 otherwise.
     */
    public final void advanceAnimation(int steps) {
        if (this.state == 0) {
            return;
        }

        this.current.advance(steps);

        if (this.kind == 5 && this.state == 2) {
            this.leftSprite.advance(steps);
            this.rightSprite.advance(steps);
        }

        if (this.state != 1 || !GameScreen.isBlocked(this.current)) {
            return;
        }

        if (this.health <= 2) {
            this.setSpriteFrame(12, false, 0);
        } else {
            this.setSpriteFrame(10, false, 0);
        }
    }

    /**
     * index is 1-based. Kind 5 in state 2 draws its left sprite for side 0 and its right sprite for
     * side 2 unless current is on bank 14.
     */
    public final void drawSprite(Graphics graphics, int index, int px, int py, int flags, int side) {
        Actor sprite = this.current;
        if (this.current.bank != 14 && this.kind == 5 && this.state == 2) {
            if (side == 0) {
                sprite = this.leftSprite;
            } else if (side == 2) {
                sprite = this.rightSprite;
            }
        }
        // Index 1 maps to slot 0 in the Actor.
        sprite.slot = index - 1;
        sprite.x = px;
        sprite.y = py;
        sprite.flags = flags;
        sprite.paint(graphics);
    }

    public final void drawBar(Graphics graphics, int x, int y, boolean highlight) {
        int centerX;
        int labelY;
        int slotNo;
        int stack;

        if (highlight) {
            // The highlight fills the whole bar area before anything else is drawn on it.
            graphics.setColor(GameScreen.customerSelected ? 0xF2B700 : 0xFFFFFF);
            graphics.fillRect(x, y, this.width, this.height);
        }

        // The status bar sits on the bottom edge, inset by barBase.width on each side.
        this.drawStatusBar(
            graphics,
            x + barBase.width,
            y + this.height,
            this.width - (barBase.width << 1));

        centerX = x + (this.width >> 1);
        labelY = y + (this.height - this.labelHeight);

        // slots[0] picks the swap slot of the main figure, drawn at the center of the label row.
        this.current.slot = this.slots[0] - 1;
        this.current.x = centerX;
        this.current.y = labelY + (this.labelHeight >> 1);
        this.current.paint(graphics);

        labelY -= 3;
        // Slots below half of guestCount go right of center and lower the stack; the rest go left
        // and raise it. With 6 slots the stack starts at 2. Empty slots leave the stack unchanged.
        // Row height comes from icons[0], so all icons share it.
        stack = Math.max(0, (this.guestCount >> 1) - 1);

        // With six filled slots, slots 0 to 2 draw right of center at stack levels 2, 1 and 0,
        // then slots 3 to 5 draw left at levels 0, 1 and 2.
        for (slotNo = 0; slotNo < this.guestCount; slotNo++) {
            if (this.slots[slotNo] != 0) {
                if (slotNo + 1 > this.guestCount >> 1) {
                    icons[this.slots[slotNo] - 1]
                        .drawAnchored(
                            graphics,
                            centerX - 1,
                            labelY - stack * (icons[0].height + 1),
                            40);
                    stack++;
                } else {
                    icons[this.slots[slotNo] - 1]
                        .drawAnchored(
                            graphics,
                            centerX + 1,
                            labelY - stack * (icons[0].height + 1),
                            36);
                    stack--;
                }

                stack = Math.max(0, stack);
            }
        }
    }

    public final void drawStatusBar(Graphics graphics, int x, int y, int maxWidth) {
        // The fill is proportional to health out of 10. For example, health 6 over 50 pixels fills
        // 30.
        int filled = this.health * maxWidth / 10;
        // State 2 uses barBoost as the left end piece.
        if (this.state == 2) {
            barBoost.drawAnchored(graphics, x, y, 24);
        } else {
            barBase.drawAnchored(graphics, x, y, 24);
        }
        // The filled part is tiled with barLeft, and the remainder is tiled with barRight.
        GameScreen.drawTiled(graphics, barLeft, filled, x, y, false, 0);
        GameScreen.drawTiled(graphics, barRight, maxWidth - filled, x + filled, y, false, 0);
        // The right end piece is drawn with transform 2, and the transform is reset afterwards so
        // that later barBase draws are unaffected.
        barBase.transform = 2;
        barBase.drawAt(graphics, x + maxWidth, y);
        barBase.transform = 0;
    }
    /**
     * Checks every typeIds entry except the last, so an Actor on bank 14, such as one set by
     * setSpriteFrame(-1), returns false.
     */
    public static boolean isListedKind(Actor actor) {
        boolean found = false;
        for (int i = 0; i < typeIds.length - 1; i++) {
            if (actor.bank == typeIds[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

}
