package game;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;

public final class GameScreen {
    private Font font;
    private Sprite sprite;
    private int[] charX;
    private int[] charWidths;
    private byte[] glyphData;
    private byte[] glyphWidths;
    private byte[] glyphOffsets;
    private byte[] glyphHeights;
    private static String titleText;
    private static String messageText;
    private static String hintText;
    private static String footerText;
    private static String[] lines;
    private static Vector messageQueue = new Vector<>(3);
    public static int loadProgress = 0;
    private static Sprite[] sprites;
    private static GameScreen instance;
    private static String[] texts;
    private static char[] textChars;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int lineHeight;
    public static boolean dialogVisible;
    private static int dialogPage;
    private static Sprite dialogSprite;
    private static boolean dialogModal = false;
    static short[][] mapData;
    private static boolean[] layerVisible;
    static short[][][] animFrames;
    static int[][][] animData;
    private static int[][][] frameRects;
    private static Random random = new Random(System.currentTimeMillis());
    public static int[] hands;
    private static int[] handItems;
    private static int playerX;
    private static int playerY;
    private static int playerDirection;
    private static int playerSpeed;
    private static int walkDistance;
    private static int[] pathQueue;
    private static int pathHead;
    private static int pathTail;
    private static int playerLocation;
    private static int[] clickQueue;
    private static int clickHead;
    private static int clickTail;
    private static boolean deviceActive;
    private static int clickDelay;
    private static Themed playerAnim;
    private static int maxCapacityLevel;
    public static final int[] boostTimings;
    /**
     * Pairs per level; the first value is the boost duration read at index boostLevel << 1. 8
     * entries give levels 0 to 3, and level 1 lasts 10000 ms.
     */
    private static int maxBoostLevel = (boostTimings = new int[]{0, 0, 10000, 3, 5000, 3, 5000, 5}).length / 2 - 1;
    private static int[] speedPercents;
    /**
     * Percent of base speed. maxSpeedLevel is 3; at screenWidth 240 and level 2, speed is 240 / 12
     * * 133 / 100 = 26.
     */
    private static int maxSpeedLevel = (GameScreen.speedPercents = new int[]{100, 111, 133, 167}).length - 1;
    /**
     * Four cook levels, so maxCookLevel is 3.
     */
    private static int maxCookLevel = (GameScreen.cookTimes = new int[]{5000, 4000, 3000, 2000}).length - 1;
    // Triples per level: active duration, cooldown, effect strength.
    private static int[] deviceTimings;
    /**
     * 18 entries / 3 - 2 gives a highest device level of 4. Level 0 is all zeros, so the device
     * has no effect before the first upgrade.
     */
    private static int maxDeviceLevel = (GameScreen.deviceTimings = new int[]{0, 0, 0, 7000, 8000, 2, 7000, 5500, 3, 7000, 4000, 3, 7000, 4000, 4,
            8000, 8000, 3}).length / 3 - 2;
    private static int[][][] spawnIntervals;
    private static int[][][] levelLayouts;
    public static int tutorialTimer;
    private static int tutorialStep;
    public static String pendingText;
    private static int tutorialMode;
    private static int focusTable;
    public static boolean tutorialPause;
    public static boolean tutorial = false;
    public static int[][] locations;
    private static int[] extraPositions;
    public static int level;
    public static int capacityLevel;
    public static int boostLevel;
    private static int deviceLevel;
    private static int speedLevel;
    private static int cookLevel;
    private static int gamePhase;
    public static boolean endlessMode = false;
    private static int idleTime;
    private static boolean ordersCooking;
    private static int chapter;
    private static Walker[] tables;
    private static int customerCount;
    private static Customer[] customerPool;
    private static Vector customers;
    private static int[] arrivalTimes;
    private static int nextArrival;
    private static int resetTable;
    private static int resetDelay;
    private static int selectedCustomer;
    public static boolean customerSelected;
    public static int[] cookTimers;
    public static int[] counterOrders;
    public static Vector readyOrders;
    private static int boostTimer;
    public static int bonusItems;
    public static int specialItems;
    private static int deviceDuration;
    private static int deviceCooldown;
    private static int spawnTimer;
    private static int tablesAdded;
    private static int customersLeft;
    private static int stage;
    private static int upgradesLeft;
    private static boolean lastUpgrade;
    private static boolean[] upgradeAvailable;
    private static byte[] upgradeChoices;
    private static int lastClickId;
    private static int lastClickTime;
    private static int[] effectTimers;
    private static int[] tutorialSeats;
    private static Sprite overlaySprite;
    private static Sprite cursorSprite;
    private static Themed sparkleAnim;
    private static Themed walkAnim;
    private static Themed steamAnim;
    private static Themed glowAnim;
    private static Themed pulseAnim;
    private static Themed[] counterAnims;
    private static Themed highlightAnim;
    private static Themed effectAnim;
    private static Themed popAnim;
    private static boolean popActive;
    private static Themed cookingAnim;
    public static int screenWidth;
    private static GameScreen dialogOwner;

    /**
     * Does nothing without pending text; otherwise it shows it as a modal dialog centred
     * horizontally at the height of location 11.
     */
    private static void showPendingText() {
        if (pendingText != null) {
            dialogVisible = true;
            dialogModal = true;
            showDialog(pendingText, dialogOwner, null, null);
            placeDialog(screenWidth >> 1, locations[11][1], 0, 0, 432);
        }
    }

    // Marks the tables on both sides of a location as linked when they share its group.
    public static void linkNeighbours(int location) {
        int group = locationGroup(location);
        int leftTable = tableIndex(location - 1);
        int leftGroup = locationGroup(location - 1);
        if (leftTable != -1 && leftGroup == group) {
            tables[leftTable].linked = true;
        }
        int rightTable = tableIndex(location + 1);
        int rightGroup = locationGroup(location + 1);
        if (rightTable != -1 && rightGroup == group) {
            tables[rightTable].linked = true;
        }
    }

    /**
     * Locations 8 to 13 are the six tables 0 to 5; any other location gives -1.
     */
    public static int tableIndex(int location) {
        int index = -1;
        if (location >= 8 && location < 14) {
            index = location - 8;
        }
        return index;
    }

    /**
     * Counters 1 to 4 collapse to 1 and tables to 8; other locations keep their own number as
     * their type.
     */
    private static int locationType(int location) {
        int type = location;
        if (location >= 8 && location < 14) {
            type = 8;
        } else if (location >= 1 && location < 5) {
            type = 1;
        }
        return type;
    }

    /**
     * Locations 0 to 7 are group 0, 8 to 10 group 1, 11 to 13 group 2, and 14 and up group 3.
     */
    private static int locationGroup(int location) {
        int group;
        if (location < 8) {
            group = 0;
        } else if (location < 11) {
            group = 1;
        } else if (location < 14) {
            group = 2;
        } else {
            group = 3;
        }
        return group;
    }

    /**
     * Needs a selected customer: selectedCustomer is -1 once the queue empties, and elementAt then
     * throws.
     */
    public static int currentCustomerKind() {
        return ((Customer) customers.elementAt(selectedCustomer)).kind;
    }

    // Fills the upgrade choices: a missing table first, then random available upgrades, the rest with 6.
    private static void prepareUpgrades() {
        for (int i = 0; i < 5; i++) {
            upgradeAvailable[i] = false;
        }
        int count = 0;
        int missingTables = 0;
        int table;
        // Layout entries 7 to 11 list the table slots, ended by -1. The first table with location
        // -1 takes choice slot 0, and entry 6 minus the slots scanned gives the tables still
        // missing after it.
        for (int slot = 0; slot < 5 && (table = levelLayouts[chapter][stage][slot + 7]) != -1; slot++) {
            if (tables[table].location == -1) {
                upgradeChoices[0] = 5;
                count = 1;
                missingTables = levelLayouts[chapter][stage][6] - (slot + 1);
                break;
            }
        }
        int available = 0;
        int remaining = 0;
        if (cookLevel < maxCookLevel) {
            upgradeAvailable[0] = true;
            available++;
            remaining = 0 + (maxCookLevel - cookLevel);
        }
        if (speedLevel < maxSpeedLevel) {
            upgradeAvailable[1] = true;
            available++;
            remaining += maxSpeedLevel - speedLevel;
        }
        if (capacityLevel < maxCapacityLevel) {
            upgradeAvailable[2] = true;
            available++;
            remaining += maxCapacityLevel - capacityLevel;
        }
        if (deviceLevel < maxDeviceLevel) {
            upgradeAvailable[3] = true;
            available++;
            remaining += maxDeviceLevel - deviceLevel;
        }
        if (boostLevel < maxBoostLevel) {
            upgradeAvailable[4] = true;
            available++;
            remaining += maxBoostLevel - boostLevel;
        }
        // Ends only because available counts the flags still set; each hit clears one, and
        // repeated random misses just draw again.
        while (available > 0 && count < upgradeChoices.length) {
            int attempts = 0;
            int choice = randomInt(5);
            if (upgradeAvailable[choice]) {
                upgradeChoices[count] = (byte) choice;
                upgradeAvailable[choice] = false;
                count++;
                available--;
            }
        }
        // When exactly one upgrade step is left in total, it is flagged as the last one and at
        // most one more upgrade is offered.
        if (remaining + missingTables == 1) {
            lastUpgrade = true;
            if (upgradesLeft > 1) {
                upgradesLeft = 1;
            }
        }
        // Unused slots get 6, which applyUpgrade handles through its default branch.
        for (; count < upgradeChoices.length; count++) {
            upgradeChoices[count] = 6;
        }
    }

    private static void applyUpgrade(int index) {
        switch (upgradeChoices[index]) {
            case 0:
                cookLevel++;
                break;
            case 1:
                speedLevel++;
                // Speed is recomputed from the base, so levels never compound.
                playerSpeed = screenWidth / 12 * speedPercents[speedLevel] / 100;
                break;
            case 2:
                capacityLevel++;
                break;
            case 3:
                if (deviceLevel < deviceTimings.length / 3 - 2) {
                    deviceLevel++;
                    // The cooldown is restarted from the new level's value.
                    deviceCooldown = deviceTimings[deviceLevel * 3 + 1];
                }
                break;
            case 4:
                if (boostLevel < boostTimings.length / 2 - 1) {
                    boostLevel++;
                }
                break;
            case 5:
                {
                    int slot = -1;
                    for (int s = 0; s < 5; s++) {
                        int table;
                        if ((table = levelLayouts[chapter][stage][s + 7]) != -1 && tables[table].location == -1) {
                            slot = s;
                            break;
                        }
                    }
                    if (slot != -1) {
                        int seatCount;
                        // Seat counts come from layout entries 12 to 16, one per slot. The table
                        // gets location table + 8, the inverse of tableIndex.
                        int[] seatsX = new int[seatCount = levelLayouts[chapter][stage][slot + 12]];
                        int[] seatsY = new int[seatCount];
                        for (int s = 0; s < 6; s++) {
                            if (s < seatCount) {
                                seatsX[s] = 0;
                                seatsY[s] = 0;
                            }
                        }
                        int table = levelLayouts[chapter][stage][slot + 7];
                        tables[table].setup(table + 8, seatsX, seatsY);
                        tablesAdded++;
                    }
                    break;
                }
            default:
                break;
        }
        // Every applied choice, a filler 6 included, uses up one upgrade and returns to phase 1.
        upgradesLeft--;
        gamePhase = 1;
    }

    public static void customerGone() {
        // Clamped so that repeated departures never push the count below 0.
        customersLeft = Math.max(0, customersLeft - 1);
    }

    private static void initCustomer(int slot, int kind, int seat, int size, int[] seats) {
        // Slots 35 and above are ignored. Existing pool entries are reinitialised instead of
        // reallocated, and every customer starts in state 0.
        if (slot < 35) {
            if (customerPool[slot] == null) {
                customerPool[slot] = new Customer(kind, seat, size, seats);
            } else {
                customerPool[slot].init(kind, seat, size, seats);
            }
            customerPool[slot].setState((byte) 0);
        }
    }

    private static boolean isRecentClick(int id) {
        if (lastClickId == id && lastClickTime <= 1000) {
            return true;
        }
        return false;
    }

    private static void tick(int elapsed) {
        if (endlessMode) {
            if (customersLeft == 0) {
                finishLevel();
                return;
            }
        } else if (gamePhase == 5) {
            // allClear needs empty hands and no seated guest with pending items. noCustomers only
            // needs no queued or seated guests, and ends the level after 10000 ms of idle time.
            int allClear = hands[0] == 0 && hands[1] == 0 && customers.size() == 0 ? 1 : 0;
            int noCustomers = customers.size() == 0 ? 1 : 0;
            if (allClear != 0 || noCustomers != 0) {
                for (int t = 0; t < 6; t++) {
                    if (tables[t].guest != null) {
                        noCustomers = 0;
                        allClear = 0;
                        break;
                    }
                    if (tables[t].pendingItems != 0) {
                        allClear = 0;
                    }
                }
            }
            if (noCustomers != 0) {
                idleTime += elapsed;
            }
            // Neither way of ending the level fires while the tutorial timer is still running or
            // parked at -1.
            if (allClear != 0 && tutorialTimer == 0 || noCustomers != 0 && idleTime >= 10000 && tutorialTimer == 0) {
                finishLevel();
                return;
            }
        }
        // Only a positive timer counts down; -1 parks the tutorial until something else sets it.
        if (tutorialTimer > 0 && (tutorialTimer -= elapsed) <= 0) {
            if (tutorialStep == 0) {
                tutorialStep = 1;
                // Two tutorial customers go into pool slots 0 and 1 with seats 1 and 2 and group
                // sizes 1 and 2.
                for (int seat = 0; seat < 2; seat++) {
                    tutorialSeats[seat] = seat + 1;
                    initCustomer(seat, 0, seat + 1, seat + 1, tutorialSeats);
                    customerPool[seat].setMood(1);
                    customers.addElement(customerPool[seat]);
                }
                selectedCustomer = 0;
                setHint(0);
                tutorialTimer = -1;
            } else if (tutorialStep == 1) {
                if (tutorialMode == 1) {
                    setHint(2);
                    tutorialTimer = -1;
                } else {
                    tutorialStep = 2;
                    setHint(0);
                }
            } else {
                tutorialTimer = 0;
            }
        }
        int step = elapsed;
        int oldDirection = playerDirection;
        // Walk the player along the queued path; -1 acts at the current location, -2 stops.
        walk: {
            if (pathHead != pathTail) {
                // Integer division: with playerSpeed 26 and a 50 ms step the player moves 13
                // units, and a very short step can round down to 0.
                int distance = playerSpeed * step / 100;
                while (true) {
                    int target;
                    if ((target = pathQueue[pathHead]) == -2) {
                        playerDirection = 0;
                        walkDistance = 0;
                        stopPlayer();
                        advancePath();
                        onPathFinished();
                    } else if (target == -1) {
                        playerDirection = 0;
                        walkDistance = 0;
                        int acted = 0;
                        int loc = 0;
                        // Only the entry equal to playerLocation is handled; the loop always
                        // breaks after that one.
                        while (loc < locations.length) {
                            if (loc != playerLocation) {
                                loc++;
                                continue;
                            }
                            int location = loc;
                            boolean done = false;
                            int type = locationType(location);
                            int extra = 0;
                            switch (type) {
                                case 0:
                                    for (int hand = 0; hand < 2; hand++) {
                                        if (hands[hand] == 1) {
                                            serveOrder(handItems[hand]);
                                            clearHand(hand);
                                            done = true;
                                        }
                                    }
                                    // In the tutorial, a successful serve also dismisses the
                                    // pending hint and lifts the pause.
                                    if (done && tutorial) {
                                        dialogVisible = false;
                                        pendingText = null;
                                        tutorialPause = false;
                                    }
                                    break;
                                case 1:
                                    {
                                        int order;
                                        if ((order = counterOrders[location - 1]) != 0 && useAction((byte) 3, order)) {
                                            counterOrders[location - 1] = 0;
                                            tables[tableIndex(order)].ordered = false;
                                            if (tables[tableIndex(order)].guest.special != 0) {
                                                setHint(7);
                                            }
                                            done = true;
                                        }
                                        break;
                                    }
                                case 5:
                                    done = useAction((byte) 2, -1);
                                    break;
                                case 6:
                                    // A boost cannot start while one is running or while either
                                    // hand holds item 5.
                                    if (boostTimer == 0 && hands[0] != 5 && hands[1] != 5 && useAction((byte) 5, -1)) {
                                        boostTimer = boostTimings[boostLevel << 1];
                                        done = true;
                                    }
                                    break;
                                case 7:
                                    if (boostLevel == 0) {
                                        stopPlayer();
                                    }
                                    done = true;
                                    break;
                                case 8:
                                    done = tables[tableIndex(location)].interact();
                                    break;
                                case 14:
                                    deviceActive = true;
                                    // Resets the cooldown only when the device is not already in
                                    // its active phase.
                                    if (deviceDuration == 0) {
                                        deviceCooldown = deviceTimings[deviceLevel * 3 + 1];
                                    }
                                    done = true;
                                    break;
                                case 15:
                                    if (bonusItems > 0 && useAction((byte) 6, -1)) {
                                        bonusItems--;
                                    }
                                    done = true;
                                    break;
                                case 16:
                                    if (specialItems > 0 && useAction((byte) 7, -1)) {
                                        specialItems--;
                                        done = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // A failed action drops both the rest of the path and the queued
                            // clicks, so later moves never run from the wrong spot.
                            if (!done) {
                                clickDelay = 0;
                                distance = 0;
                                pathHead = pathTail;
                                clickHead = clickTail;
                            } else {
                                acted = 1;
                            }
                            break;
                        }
                        if (acted != 0) {
                            advancePath();
                            break;
                        }
                    } else {
                        int dy;
                        int dx;
                        // Targets at or past locations.length index extraPositions and move
                        // horizontally only.
                        if (target >= locations.length) {
                            dy = 0;
                            dx = extraPositions[target - locations.length] - playerX;
                        } else {
                            dx = locations[target][0] - playerX;
                            dy = locations[target][1] - playerY;
                            // When both offsets are non-zero the horizontal part is dropped, so
                            // the player always takes the vertical leg first and the horizontal
                            // leg on a later pass.
                            if (dx != 0 && dy != 0) {
                                dx = 0;
                            }
                        }
                        if (dx > 0) {
                            playerDirection = 2;
                            walkDistance += distance;
                        } else if (dx < 0) {
                            playerDirection = 1;
                            walkDistance += distance;
                        } else if (dy > 0) {
                            playerDirection = 4;
                            walkDistance += distance;
                        } else if (dy < 0) {
                            playerDirection = 3;
                            walkDistance += distance;
                        }
                        // Distance left after reaching a point carries over to the next queued
                        // target within the same tick, so a long step can pass several corners.
                        if (distance >= Math.abs(dx) + Math.abs(dy)) {
                            playerX += dx;
                            playerY += dy;
                            playerLocation = pathQueue[pathHead];
                            distance -= Math.abs(dx) + Math.abs(dy);
                            // The target is popped only once the player is also horizontally
                            // aligned; otherwise it stays at the head and the next pass walks the
                            // horizontal leg.
                            if (target >= locations.length || locations[target][0] - playerX == 0) {
                                advancePath();
                            }
                        } else {
                            if (dx < 0) {
                                playerX -= distance;
                            } else if (dx > 0) {
                                playerX += distance;
                            }
                            if (dy < 0) {
                                playerY -= distance;
                            } else if (dy > 0) {
                                playerY += distance;
                            }
                            distance = 0;
                        }
                    }
                    if (distance <= 0 || pathHead == pathTail) {
                        break walk;
                    }
                }
            }
            onPathFinished();
        }
        if (walkDistance == 0) {
            playerDirection = 0;
        }
        // When the delay runs out the click ring buffer advances by one slot. If that would catch
        // up with the tail, it retries 5 ms later.
        if (clickDelay != 0) {
            if (step >= clickDelay) {
                clickDelay = 0;
                int next;
                if ((next = clickHead + 1) >= clickQueue.length) {
                    next = 0;
                }
                if (next == clickTail) {
                    clickDelay = 5;
                } else {
                    clickQueue[clickHead] = -2;
                    clickHead = next;
                }
            } else {
                clickDelay -= step;
            }
        }
        // A new direction restarts the walk animation; left reuses the right-facing animation 3
        // with flip 2.
        int turned = oldDirection != playerDirection ? 1 : 0;
        int animStep = step;
        if (turned != 0) {
            int anim = 0;
            int flip = 0;
            switch (playerDirection) {
                case 1:
                    anim = 3;
                    flip = 2;
                    break;
                case 2:
                    anim = 3;
                    break;
                case 3:
                    anim = 2;
                    break;
                case 4:
                    anim = 1;
                    break;
                default:
                    break;
            }
            playerAnim.setAnimation(anim, flip, true, 0, 16);
            updatePlayerAnimation();
        }
        playerAnim.x = playerX;
        playerAnim.y = playerY;
        playerAnim.update(animStep);
        if (!tutorialPause) {
            for (int loc = 0; loc < locations.length; loc++) {
                int location = loc;
                int delta = elapsed;
                switch (locationType(location)) {
                    case 1:
                        {
                            int order = counterOrders[location - 1];
                            int spare = 0;
                            if (order == 0) {
                                // An empty counter takes the oldest ready order, but not while the
                                // player stands on it.
                                if (playerLocation != location && readyOrders.size() > 0) {
                                    counterOrders[location - 1] = (Integer) readyOrders.firstElement();
                                    int placed = counterOrders[location - 1];
                                    readyOrders.removeElementAt(0);
                                    counterAnims[location - 1].setAnimation(14, 0, false, 0, 16);
                                    if (tables[tableIndex(placed)].guest.special != 0) {
                                        setHint(6);
                                    }
                                    if (tutorial) {
                                        updateHint(false);
                                    }
                                }
                                break;
                            }
                            counterAnims[location - 1].update(delta);
                            break;
                        }
                    case 6:
                        {
                            int oldBoost = boostTimer;
                            int passed = delta;
                            boostTimer = Math.max(oldBoost - delta, 0);
                            break;
                        }
                    case 8:
                        {
                            int table;
                            if ((table = tableIndex(location)) != -1 && tables[table].location != -1) {
                                tables[table].update(delta);
                            }
                            break;
                        }
                    case 14:
                        // The cooldown runs only while the device is active and idle. When it
                        // expires, the active phase starts and its strength is applied to at most
                        // 5 customers.
                        if (deviceActive && deviceDuration == 0 && (deviceCooldown -= delta) <= 0) {
                            deviceCooldown = 0;
                            deviceDuration = deviceTimings[deviceLevel * 3];
                            int strength = deviceTimings[deviceLevel * 3 + 2];
                            int affected = 0;
                            for (int c = 0; c < customers.size() && c < 5; c++) {
                                if (((Customer) customers.elementAt(c)).applyEffect(strength)) {
                                    affected = 1;
                                }
                            }
                            if (affected != 0) {
                                showNotice(184550263);
                            }
                        }
                        // The end of the active phase restarts the cooldown for the current level,
                        // so the device cycles for as long as it stays active.
                        if (deviceDuration != 0 && (deviceDuration -= delta) <= 0) {
                            deviceDuration = 0;
                            deviceCooldown = deviceTimings[deviceLevel * 3 + 1];
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            tables[focusTable ^ 1].animation.update(elapsed);
            if (tables[focusTable ^ 1].guest == null) {
                tables[focusTable ^ 1].update(elapsed);
            }
        }
        ordersCooking = false;
        for (int t = 0; t < 6; t++) {
            if (cookTimers[t] > 0) {
                // Completion is checked even during tutorialPause; only the countdown itself is
                // frozen. A finished order is queued by its table's location.
                if (elapsed >= cookTimers[t]) {
                    cookTimers[t] = 0;
                    readyOrders.addElement(new Integer(tables[t].location));
                } else {
                    ordersCooking = true;
                    if (!tutorialPause) {
                        cookTimers[t] -= elapsed;
                    }
                }
            }
            tables[t].refresh();
        }
        if (ordersCooking) {
            cookingAnim.update(elapsed);
        }
        if (popActive) {
            popAnim.update(elapsed);
            if (isAnimationDone(popAnim)) {
                popActive = false;
            }
        }
        for (int k = 0; k < effectTimers.length; k++) {
            if (effectTimers[k] > 0) {
                if (elapsed >= effectTimers[k]) {
                    // An expired effect is marked -1, which keeps it apart from 0, an idle slot.
                    effectTimers[k] = -1;
                } else {
                    effectTimers[k] -= elapsed;
                }
            }
        }
        if (endlessMode) {
            if (spawnTimer <= 0) {
                spawnTimer = spawnIntervals[stage][level][1];
                spawnCustomer();
            } else {
                spawnTimer -= elapsed;
            }
        } else if (nextArrival < customerCount) {
            // In the tutorial only the first arrival counts down; otherwise arrivals are taken in
            // order.
            if (tutorial && nextArrival == 0 || !tutorial) {
                arrivalTimes[nextArrival] -= elapsed;
                if (arrivalTimes[nextArrival] <= 0) {
                    spawnCustomer();
                }
            }
        } else if (tutorialTimer == 0 && customers.size() <= 5) {
            gamePhase = 5;
        }
        if (resetDelay > 0) {
            if (elapsed >= resetDelay) {
                resetDelay = 0;
                tables[resetTable].reset();
                resetTable = -1;
            } else {
                resetDelay -= elapsed;
            }
        }
        // At least 1 ms is taken off, so customer timers still advance on a zero-length tick.
        int timerStep = elapsed;
        if (elapsed == 0) {
            timerStep = 1;
        }
        // Only the first 5 customers in the queue are timed, updated or can leave.
        for (int c = 0; c < customers.size() && c < 5; c++) {
            Customer customer;
            if ((customer = (Customer) customers.elementAt(c)).timer != 0) {
                customer.timer -= timerStep;
                // A timer landing exactly on 0 becomes -1, because 0 means no timer; one that
                // overshoots below 0 is caught by the next check just the same.
                if (customer.timer == 0) {
                    customer.timer = -1;
                }
            }
            if (customer.timer < 0) {
                customer.lowerMood(1);
                customer.timer = customer.randomDelay(8);
                customer.playAnimation(13, false, 0);
            }
            if (customer.mood <= 0) {
                int index = c;
                int points;
                addScore(points = customerPoints(level));
                if (endlessMode) {
                    customerGone();
                }
                // The selection index is shifted before removal, so it keeps pointing at the same
                // customer.
                if (selectedCustomer > index) {
                    selectedCustomer--;
                }
                ((Customer) customers.elementAt(index)).leave();
                removeCustomer(index);
                if (customers.size() == 0) {
                    customerSelected = false;
                    selectedCustomer = -1;
                } else if (selectedCustomer >= customers.size()) {
                    selectedCustomer = 0;
                }
                showPoints(0, index, points, null);
            }
            customer.update(elapsed);
        }
    }

    public static void loadResources() {
        long delay = 100L;
        try {
            Thread.sleep(delay);
        } catch (InterruptedException ignored) {}
        loadImages(2, 0);
        loadProgress += 10;
        sparkleAnim = new Themed();
        walkAnim = new Themed();
        highlightAnim = new Themed();
        steamAnim = new Themed();
        glowAnim = new Themed();
        effectAnim = new Themed();
        pulseAnim = new Themed();
        counterAnims = new Themed[4];
        sparkleAnim.init(2, 0);
        walkAnim.init(2, 0);
        highlightAnim.init(2, 0);
        steamAnim.init(2, 0);
        glowAnim.init(2, 0);
        effectAnim.init(2, 0);
        pulseAnim.init(2, 0);
        sparkleAnim.setAnimation(9, 0, false, 0, 16);
        walkAnim.setAnimation(1, 0, false, 0, 16);
        highlightAnim.setAnimation(3, 0, false, 0, 0);
        steamAnim.setAnimation(4, 0, false, 0, 16);
        glowAnim.setAnimation(10, 0, false, 0, 16);
        pulseAnim.setAnimation(11, 0, false, 0, 16);
        (popAnim = new Themed()).init(2, 0);
        for (int i = 0; i < 4; i++) {
            counterAnims[i] = new Themed();
            counterAnims[i].init(2, 0);
        }
        glowAnim.start();
        (Walker.waitAnim = new Themed()).init(2, 0);
        Walker.waitAnim.setAnimation(11, 0, false, 0, 0);
        (Walker.alertAnim = new Themed()).init(2, 0);
        Walker.alertAnim.setAnimation(23, 0, false, 0, 0);
        (Walker.readyAnim = new Themed()).init(2, 0);
        Walker.readyAnim.setAnimation(16, 0, false, 0, 0);
        (Walker.eatAnim = new Themed()).init(2, 0);
        Walker.eatAnim.setAnimation(8, 0, false, 0, 0);
        for (int i = 0; i < Customer.types.length; i++) {
            long pause = 100L;
            try {
                Thread.sleep(pause);
            } catch (InterruptedException ignored) {}
            // Integer division can leave progress short of 60 here; it is forced to 100 below.
            loadProgress += 50 / Customer.types.length;
            int type = Customer.types[i];
            for (int frame = 0; frame < 5; frame++) {
                loadImages(type, frame);
            }
        }
        cursorSprite = loadSprite(571736383);
        overlaySprite = loadSprite(571670836);
        cookingAnim = new Themed();
        loadProgress = 100;
        loadImages(1, 0);
        (Walker.tableSprites = new Sprite[6])[0] = loadSprite(571933010);
        byte[] baseData = loadData(571933010);
        for (int i = 0; i < 5; i++) {
            byte[] variantData = loadData(i + 605487443);
            Walker.tableSprites[i + 1] = createSprite(baseData, variantData);
        }
    }
}
