package game;

import javax.microedition.lcdui.Graphics;

/**
 * One table of the restaurant (locations 8 to 13): its guests (an ActorChecks group), their
 * orders and its state.
 * tableState: 0 free, 1 guests seated (reading the menu), 2 wants to order,
 * 3 waiting for the food, 4 eating, 5 wants to pay, 6 dishes left on the table.
 */
public final class Cell {

    public static Sprite[] moodFrames;
    public static Sprite bubbleSprite;
    public static Sprite dishesSprite;
    public static Sprite[] wishIcons;
    public static int cellWidth;
    public static int cellHeight;
    public static Sprite[] tableSprites;
    public static Actor waitAnim;
    public static Actor alertAnim;
    public static Actor readyAnim;
    public static Actor eatAnim;

    public int location = -1;
    public ActorChecks guest;
    public int tableState;
    public int timer;
    public int dishCount;
    public boolean ordered;
    public boolean available = true;
    public boolean linked;
    public boolean active;
    public boolean locked;
    public Actor animation = new Actor();
    public Bubble bubble = new Bubble();
    private int[] seatColours = new int[0];
    private int[] seatFlags = new int[0];

    /**
     * The bubble over a seated guest: drawn at the guest's marker tile (GameScreen.drawsOwnTile places it).
     */
    public final class Bubble {
        public int x;
        public int y;
        public int phase;
        public int row;

        public void draw(Graphics g) {
            Actor icon = stateIcon();
            if (icon != null) {
                icon.x = x;
                icon.y = y + row;
                // Called while the guest actor is translated to x,y; the icon is placed in the
                // space the guest was placed in.
                g.translate(-x, -y);
                icon.paint(g);
                g.translate(x, y);
            }
        }
    }

    /**
     * Makes the table absent for this level.
     */
    public void clear() {
        location = -1;
        guest = null;
        tableState = 0;
        timer = 0;
        dishCount = 0;
        ordered = false;
        available = true;
        linked = false;
        refresh();
    }

    /**
     * Puts the table at location with one seat per entry of seatColours (0 plain, 1..5 a colour);
     * a seatFlags entry of 1 marks a coloured seat.
     */
    public void setup(int location, int[] seatColours, int[] seatFlags) {
        clear();
        this.location = location;
        this.seatColours = seatColours;
        this.seatFlags = seatFlags;
        animation.setSource(1, 0);
        // Bank 1 holds the 2-, 4- and 6-seat tables as animations 0, 1 and 2.
        animation.setFrame(Math.max(0, seatColours.length - 1 >> 1), 0, true, 0, 16);
        animation.x = GameScreen.locations[location][0];
        animation.y = GameScreen.locations[location][1];
    }

    /**
     * Seats the group if the table is free and has seats enough. The guests wait until startReading()
     * (the end of the 1000 ms window after seating) before they read the menu.
     */
    public boolean place(ActorChecks group) {
        if (location == -1 || guest != null || tableState != 0 || dishCount != 0
                || group.guestCount > seatColours.length) {
            return false;
        }
        guest = group;
        group.setState(2);
        available = group.kind != 5;
        ordered = false;
        tableState = 1;
        timer = -1;
        guest.setSpriteFrame(0, true, 16);
        refresh();
        return true;
    }

    /**
     * Ends the window after seating: the guests start reading the menu.
     */
    public void startReading() {
        if (guest != null && tableState == 1 && timer < 0) {
            guest.loadTimers((byte) 2);
            timer = guest.phaseDelay;
        }
    }

    /**
     * Enters table state; the timers of the guests follow the state (state 1 keeps timer).
     */
    public void activate(int state) {
        tableState = state;
        if (guest != null) {
            switch (state) {
                case 2:
                    guest.loadTimers((byte) 2);
                    timer = guest.patience;
                    break;
                case 3:
                    guest.loadTimers((byte) 3);
                    timer = guest.patience;
                    break;
                case 4:
                    timer = guest.computeStat((byte) 1);
                    break;
                case 5:
                    guest.loadTimers((byte) 6);
                    timer = guest.patience;
                    break;
                default:
                    break;
            }
            if (state >= 1 && state <= 5) {
                guest.setSpriteFrame(state - 1, true, 16);
            }
        }
        refresh();
    }

    public void update(int ms) {
        animation.advance(ms);
        if (guest == null) {
            return;
        }
        guest.advanceAnimation(ms);
        if (linked) {
            linked = false;
            guest.takeDamage(1);
        }
        switch (tableState) {
            case 1:
                if (timer >= 0 && (timer -= ms) <= 0) {
                    activate(2);
                }
                break;
            case 2:
            case 3:
            case 5:
                // Waiting guests lose one mood step each period; seated guests do not walk out,
                // their mood only lowers the payment.
                if ((timer -= ms) <= 0) {
                    guest.takeDamage(1);
                    timer = guest.patience;
                }
                break;
            case 4:
                if ((timer -= ms) <= 0) {
                    activate(5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the draw flags from the state: active while guests sit, locked while nothing is asked
     * of the waitress (reading, eating).
     */
    public void refresh() {
        active = guest != null;
        locked = tableState == 1 || tableState == 4;
    }

    /**
     * The waitress arrives at the table. Returns false when nothing could be done.
     */
    public boolean interact() {
        boolean done = false;
        if (guest != null && !available && GameScreen.removeSlot(6, -1)) {
            available = true;
            done = true;
        }
        switch (tableState) {
            case 2:
                if (available && GameScreen.addSlot((byte) 1, location)) {
                    activate(3);
                    GameScreen.awardBonus(0);
                    done = true;
                }
                break;
            case 3:
                if (available && GameScreen.removeSlot(3, location)) {
                    ordered = false;
                    activate(4);
                    GameScreen.awardBonus(1);
                    done = true;
                }
                break;
            case 5:
                {
                    int pay = guest.computePay();
                    // Each guest on a seat of its own colour adds one seat's worth.
                    for (int s = 0; s < guest.guestCount && s < seatColours.length; s++) {
                        if (seatFlags[s] == 1 && guest.slots[s] == seatColours[s]) {
                            pay += guest.statAt(2);
                        }
                    }
                    GameScreen.showPoints(1, location, pay, null);
                    GameScreen.addScore(pay);
                    dishCount = guest.guestCount;
                    guest.release();
                    guest = null;
                    tableState = 6;
                    done = true;
                    break;
                }
            case 6:
                if (GameScreen.addSlot((byte) 4, location)) {
                    dishCount = 0;
                    tableState = 0;
                    GameScreen.awardBonus(3);
                    done = true;
                }
                break;
            default:
                break;
        }
        refresh();
        return done;
    }

    /**
     * Tile filter for the table actor (bank 1, draw flag 0x10): seat marker tiles draw the seat
     * and the guest sitting on it, and are hidden themselves.
     */
    public boolean drawSeat(Graphics g, int tileId, int x, int y, byte tileType) {
        int seat = GameScreen.applyLevelOffset(seatColours.length, tileType);
        if (tileType < 6 || seat < 0 || seat >= seatColours.length) {
            return false;
        }
        tableSprites[seatColours[seat]].drawAnchored(g, x, y, 3);
        if (guest != null && seat < guest.guestCount && guest.slots[seat] > 0) {
            guest.drawSprite(g, guest.slots[seat], x, y, x > 0 ? 2 : 0, x > 0 ? 2 : 0);
        }
        return true;
    }

    public void draw(Graphics g) {
        int x = GameScreen.locations[location][0];
        int y = GameScreen.locations[location][1];
        animation.x = x;
        animation.y = y;
        animation.paint(g);
        if (dishCount != 0) {
            dishesSprite.drawAnchored(g, x, y, 3);
        }
        int icon = tableState == 2 ? 0 : tableState == 3 ? 1 : tableState == 5 ? 2 : -1;
        if (icon != -1 && guest != null) {
            // Bubble with the wish of the guests and their mood (moodFrames 0 full to 4 empty).
            int top = y - cellHeight;
            bubbleSprite.drawAnchored(g, x, top, 33);
            wishIcons[icon].drawAnchored(g, x, top - (cellHeight >> 1), 3);
            moodFrames[GameScreen.getHealthLevel(guest.health - 1, 10)].drawAnchored(g,
                    x + (cellWidth >> 1), top - cellHeight, 36);
        }
    }

    private Actor stateIcon() {
        switch (tableState) {
            case 2:
                return alertAnim;
            case 3:
                return waitAnim;
            case 4:
                return eatAnim;
            case 5:
                return readyAnim;
            default:
                return null;
        }
    }
}
