/*
 * Drives the whole game from one full-screen canvas. A loop on its own thread advances whichever
 * step is pending (loading, track loading or a pit stop wait), then repaints and sleeps. paint
 * picks a RaceScreens drawing, or the race itself, from page. keyPressed uses the same page to
 * move between screens. The screens share menu.selectedIndex as the highlighted row; backPage
 * remembers where the wing and pit screens return to, and raceToStart holds the mode that begin
 * starts. The load steps must finish before page 1, because the later screens draw the images that
 * load sets.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas and its loop, which join the screens. page says what is shown and what
 * the keys do: 0 loading, 1 sound option, 2 splash, 3 main menu, 4 confirm exit, 5 options,
 * 6 key setup, 7 help, 8 about, 9 front wing, 10 rear wing, 20 track choice, 21 weather,
 * 22 loading track, 23 race, 24 pause, 25 in-game menu, 26 in-game sound option, 27 in-game help,
 * 28 return to menu, 29 race results, 30 best laps, 35 championship track, 36 race menu,
 * 37 weather forecast, 38 qualifying, 39 qualifying results, 40 enter name, 41 laps,
 * 42 pit stop strategy, 43 no saved game, 44 championship records, 85 race results with gaps,
 * 86 standings, 800 pit stop.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /** The soft keys as MicroEmulator and most phones send them. */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Mode 40 races one lap and mode 30 races chosenLaps; every other mode passed to begin races
     * QUICK_RACE_LAPS. MOST_LAPS caps the lap choice on page 41.
     */
    public static final short QUICK_RACE_LAPS = 3, MOST_LAPS = 12;
    /**
     * Cycled with (index + step + 3) % 3, so stepping left from Sunny wraps round to Drizzle.
     */
    public static final String[] WEATHER = {"Sunny", "Cloudy", "Drizzle"};
    /**
     * Cycled like WEATHER in options; indexOf maps an unknown difficulty to Easy.
     */
    public static final String[] LEVELS = {"Easy", "Medium", "Hard"};

    public RaceMIDlet midlet;
    public RaceScreens menu;
    public RaceScreen state;
    /**
     * Key handlers write page while the run loop reads it, and these may be on different threads;
     * volatile makes each change visible to the other thread.
     */
    public volatile int page;
    public volatile boolean running = true;
    /**
     * Counts painted race frames after the finish; raceOver runs on the 41st frame, so the
     * finished race stays on screen briefly.
     */
    public int dialogTicks;
    /**
     * load runs cases 0 to 4 and then, at step 5, goes to page 1 without counting further.
     */
    public int loadStep, loadStepCount = 5;
    /**
     * Reset to 0 by loadTrack; the run loop starts the race on the tick that pushes it past
     * trackLoadStepCount.
     */
    public int trackLoadStep, trackLoadStepCount = 6;
    public int menuStep = 8;
    /**
     * Entry 0 is the title, so selected row n on page 3 is entry n + 1: row 0 is New Championship.
     */
    public String[] mainMenuItems = {"Main Menu", "New Championship", "Resume Championship", "Quick Race",
        "Practice", "Best Laps", "Championship Records", "Options", "Help", "About", "Exit"};
    /**
     * Entry 1 reads "Qualifying" until the qualifying results are confirmed, then "Race"; raceMenu
     * tests that text to decide what row 0 starts.
     */
    public String[] raceMenuItems = {"Race Menu", "Qualifying", "Front Wing", "Rear Wing", "Weather Forecast",
        "Pit Strategy", "Save Game", "Main Menu"};
    /**
     * The key codes used to steer and throttle; 0 means the action has no key, which keySetup
     * produces and keyName shows as blank.
     */
    public int leftKey, rightKey, upKey, downKey;

    /**
     * Entry 0 is the title; options' rows 0 to 6 are entries 1 to 7.
     */
    private final String[] optionLabels = {"Options", "Difficulty", "Sound", "Auto-accelerate", "Front Wing",
        "Rear Wing", "Key Setup", "Back"};
    /**
     * Rows 1 to 3 are refilled on every paint of page 5 from the live settings; the rest stay
     * blank.
     */
    private final String[] optionValues = {"Options", "", "", "", "", "", "", ""};
    private boolean leftHeld, rightHeld, upHeld, downHeld;
    /**
     * Taken when a soft key leaves the race, so resume can add the time spent away to pauseTime.
     */
    private long pauseStart;
    /**
     * backPage is the page a wing or pit strategy screen returns to; raceToStart is the mode begin
     * receives once track loading ends.
     */
    private int backPage, raceToStart;

    public GameCanvas(RaceMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        menu = new RaceScreens(this);
        // Start from the device's keys for the four directions; key setup can replace them.
        leftKey = getKeyCode(LEFT);
        rightKey = getKeyCode(RIGHT);
        upKey = getKeyCode(UP);
        downKey = getKeyCode(DOWN);
    }

    public void run() {
        while (running) {
            // Only one load step runs per tick, so the progress screen is repainted between steps.
            if (page == 0)
                load();
            else if (page == 22 && ++trackLoadStep > trackLoadStepCount)
                begin(raceToStart);
            else if (page == 800 && System.currentTimeMillis() - RaceCar.pitStopStart - state.pauseTime >= RaceCar.penaltyDelay)
                toRace();
            repaint();
            // serviceRepaints blocks until the queued paint is done, so every tick draws one whole
            // frame before the sleep.
            serviceRepaints();
            try {
                // With the 50 ms sleep, the loop runs at most about twenty ticks a second, so the
                // counters above are measured in ticks.
                Thread.sleep(50);
            } catch (InterruptedException e) {}
        }
    }

    /** One step of loading a frame, while drawLoadingProgress shows loadStep of loadStepCount. */
    private void load() {
        switch (loadStep) {
        case 0:
            // state must exist before cases 3 and 4, which fill its images.
            state = new RaceScreen(this);
            state.weather = WEATHER[0];
            // The default pit stop laps are 2, 4 and 6.
            for (int i = 1; i <= 3; i++)
                RaceCar.pitStopSchedule.addElement(new Integer(2 * i));
            break;
        case 1:
            menu.languageChoice = menu.languageToUse[0];
            menu.numTrans = menu.loadTextLines("lang", menu.translate, 0);
            menu.helpLines = new String[100];
            menu.loadTextLines("help", menu.helpLines, 0);
            menu.aboutLines = new String[100];
            menu.loadTextLines("about", menu.aboutLines, 0);
            break;
        case 2:
            menu.bannerImage = image("banner");
            menu.backgroundImage = image("background");
            menu.splashImage = image("splash");
            menu.sunnyIcon = image("sunny");
            menu.cloudyIcon = image("cloudy");
            menu.drizzleIcon = image("drizzle");
            menu.keyboardImage = image("keyboard");
            menu.pitStopImage = image("pitstop");
            RaceScreens.controlImage = image("control");
            RaceScreens.offset = 16;
            RaceScreens.offset2 = 62;
            for (int i = 0; i < 5; i++) {
                menu.frontWingImages[i] = image("frontwing" + i);
                menu.rearWingImages[i] = image("rearwing" + i);
            }
            break;
        case 3:
            state.hudPanelImage = image("hudpanel");
            state.speedBarImage = image("speedbar");
            state.timeDigitsImage = image("digits11");
            state.hudDigitsImage = image("digits13");
            state.speedLabelImage = image("speedlabel");
            state.lapLabelImage = image("laplabel");
            state.positionLabelImage = image("poslabel");
            state.barImage = image("lightbar");
            state.lightImage = image("redlight");
            state.warningImage = image("greenlight");
            state.lapPanelImage = image("lappanel");
            state.arrowImage = image("arrow");
            for (int i = 0; i < 5; i++)
                for (int j = 0; j < 2; j++)
                    state.carSprites[i][j] = image("car" + i + j);
            state.sparkImages[0] = image("spark0");
            state.sparkImages[1] = image("spark1");
            break;
        case 4:
            for (int i = 0; i < 6; i++) {
                state.trackMaps[i] = image("map" + i);
                state.trackThumbnails[i] = image("thumb" + i);
            }
            break;
        default:
            // The sound question opens with On highlighted when sound is on, and Off when it is
            // off.
            menu.selectedIndex = RaceScreen.soundOn ? 0 : 1;
            // The step count is not advanced here, and run stops calling load once page is no
            // longer 0.
            page = 1;
            return;
        }
        loadStep++;
    }

    private static Image image(String name) {
        try {
            // Returns null on failure after logging it, so one missing picture does not stop the
            // loading.
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            System.out.println("image " + name + ": " + e);
            return null;
        }
    }

    protected void paint(Graphics g) {
        switch (page) {
        case 0: menu.drawLoadingProgress(g); break;
        case 1: case 26: menu.drawSoundOption(g); break;
        case 2: menu.drawSplash(g); break;
        case 3: menu.drawMenuOptions(g, mainMenuItems); break;
        case 4: menu.drawExitConfirm(g); break;
        case 5:
            optionValues[1] = state.difficulty;
            optionValues[2] = RaceScreen.soundOn ? "On" : "Off";
            optionValues[3] = state.autoAccelerate ? "On" : "Off";
            menu.drawSelectableList(g, optionLabels, optionValues);
            break;
        case 6: menu.drawKeySetup(g); break;
        case 7: case 27: menu.drawScrollList(g, "Help", menu.helpLines, true); break;
        case 8: menu.drawScrollList(g, "About", menu.aboutLines, true); break;
        case 9: menu.drawFrontWingScreen(g); break;
        case 10: menu.drawRearWingScreen(g); break;
        case 20: case 30: case 35: menu.drawBestLapScreen(g, page != 35); break;
        case 21: case 37: menu.drawWeatherScreen(g, page == 21); break;
        case 22: menu.drawLoadingTrack(g); break;
        case 23:
            // The held keys are applied before each render, so a held key steers or throttles once
            // per painted frame.
            steer();
            state.render(g);
            // Checking page again keeps raceOver from running once the page has moved away from
            // the race.
            if (page == 23 && state.raceFinished && ++dialogTicks > 40)
                raceOver();
            break;
        case 24: menu.drawPauseScreen(g); break;
        case 25: menu.drawMainMenu(g); break;
        case 28: menu.drawReturnToMenuConfirm(g); break;
        case 29: menu.drawRaceResults(g); break;
        case 36: menu.drawMenuOptions(g, raceMenuItems); break;
        case 38: menu.drawQualifyingScreen(g); break;
        case 39: menu.drawQualifyingResults(g); break;
        case 40: menu.drawEnterName(g); break;
        case 41: menu.drawLapCountScreen(g); break;
        case 42: menu.drawPitStopStrategy(g); break;
        case 43: menu.drawNoSavedGame(g); break;
        case 44: menu.drawChampionshipRecords(g); break;
        case 85: menu.drawRaceLapResults(g); break;
        case 86: menu.drawChampionshipStandings(g); break;
        case 800: menu.drawPitStopTimeScreen(g); break;
        }
    }

    /** The race keys held this frame steer, accelerate and brake the player's car. */
    private void steer() {
        final RaceCar car = state.session.playerCar;
        // Steering is applied once per frame while a key is held, not once per press.
        if (leftHeld) car.steerLeft();
        if (rightHeld) car.steerRight();
        car.accelerateHeld = upHeld;
        car.braking = downHeld;
    }

    private void hold(int code, boolean down) {
        // keySetup clears a code from other actions before assigning it, so a code normally
        // matches one action.
        if (code == leftKey) leftHeld = down;
        if (code == rightKey) rightHeld = down;
        if (code == upKey) upHeld = down;
        if (code == downKey) downHeld = down;
    }

    protected void keyReleased(int code) {
        // Releases are tracked only in the race; toRace clears every held flag, so a key let go
        // during a pause cannot stay held.
        if (page == 23)
            hold(code, false);
    }

    protected void keyPressed(int code) {
        int action = 0;
        try {
            // getGameAction can throw for codes that map to no action, such as soft keys; action
            // then stays 0.
            action = getGameAction(code);
        } catch (Exception e) {}
        final boolean fire = action == FIRE || code == LEFT_SOFT;
        final int vertical = action == UP ? -1 : action == DOWN ? 1 : 0;
        final int horizontal = action == LEFT ? -1 : action == RIGHT ? 1 : 0;
        switch (page) {
        case 1: case 26:
            // Two-row choice: XOR with 1 flips the row between 0 and 1.
            if (vertical != 0) menu.selectedIndex ^= 1;
            if (fire) {
                RaceScreen.soundOn = menu.selectedIndex == 0;
                // Row 1 is then highlighted on the next page; on page 25 that is the Sound row
                // just used.
                menu.selectedIndex = 1;
                page = page == 1 ? 2 : 25;
            }
            break;
        case 2: if (fire) toMainMenu(); break;
        case 3:
            // Adding 10 before the remainder wraps: Up from row 0 gives (0 - 1 + 10) % 10 = 9, the
            // Exit row.
            if (vertical != 0) menu.selectedIndex = (menu.selectedIndex + vertical + 10) % 10;
            if (fire) mainMenu(menu.selectedIndex);
            break;
        case 4:
            if (vertical != 0) menu.selectedIndex ^= 1;
            // Row 0 confirms; the return also skips music() once the app is exiting.
            if (fire && menu.selectedIndex == 0) {
                midlet.exit();
                return;
            }
            if (fire) toMainMenu();
            break;
        case 5: options(vertical, horizontal, fire); break;
        case 6: keySetup(code, vertical, fire); break;
        case 7: case 8: case 27:
            if (vertical != 0) scroll(vertical, page == 8 ? menu.aboutLines : menu.helpLines);
            if (code == RIGHT_SOFT) {
                if (page == 27) page = 25;
                else toMainMenu();
            }
            break;
        case 9: case 10:
            // Up or 2 raises the angle one step and Down or 8 lowers it, since Up gives vertical
            // -1.
            wing(vertical != 0 ? -vertical : code == KEY_NUM2 ? 1 : code == KEY_NUM8 ? -1 : 0);
            if (fire) {
                saveSettings();
                page = backPage;
            }
            break;
        case 20: case 30:
            // The track changes as soon as the selection moves, with six tracks wrapping round.
            if (horizontal != 0) state.trackNumber = menu.selectedIndex = (menu.selectedIndex + horizontal + 6) % 6;
            if (fire && page == 30) toMainMenu();
            else if (fire) page = 21;
            break;
        case 21:
            if (horizontal != 0) state.weather = WEATHER[(indexOf(WEATHER, state.weather) + horizontal + 3) % 3];
            if (fire) loadTrack(20);
            break;
        case 23:
            // A soft key pauses: the left one opens the in-game menu, the right one the pause
            // screen.
            if (code == LEFT_SOFT || code == RIGHT_SOFT) {
                pauseStart = System.currentTimeMillis();
                menu.selectedIndex = 0;
                page = code == LEFT_SOFT ? 25 : 24;
            } else {
                hold(code, true);
            }
            break;
        case 24: if (fire || code == KEY_NUM5) resume(); break;
        case 25:
            // The in-game menu has four rows: resume, sound, help and return to the menu.
            if (vertical != 0) menu.selectedIndex = (menu.selectedIndex + vertical + 4) % 4;
            if (fire && menu.selectedIndex == 0) resume();
            else if (fire && menu.selectedIndex == 1) {
                menu.selectedIndex = RaceScreen.soundOn ? 0 : 1;
                page = 26;
            } else if (fire && menu.selectedIndex == 2) {
                menu.scrollOffset = menu.scrollThumbY = 0;
                page = 27;
            } else if (fire) {
                // The confirmation opens on row 1, so an accidental Fire goes back to the race.
                menu.selectedIndex = 1;
                page = 28;
            }
            break;
        case 28:
            if (vertical != 0) menu.selectedIndex ^= 1;
            if (fire && menu.selectedIndex == 0) toMainMenu();
            else if (fire) resume();
            break;
        case 35: case 37:
            // Only the track screen resets the row; back from the forecast, the row stays on
            // Weather Forecast.
            if (fire && page == 35) menu.selectedIndex = 0;
            if (fire) page = 36;
            break;
        case 36:
            if (vertical != 0) menu.selectedIndex = (menu.selectedIndex + vertical + 7) % 7;
            if (fire) raceMenu(menu.selectedIndex);
            break;
        case 38: if (fire) loadTrack(40); break;
        case 39:
            if (fire) {
                // With qualifying done, row 0 of the race menu now starts the race.
                raceMenuItems[1] = "Race";
                menu.selectedIndex = 0;
                page = 36;
            }
            break;
        case 40:
            KeyboardInput.moveCursor(horizontal, vertical);
            // Fire types the cell under the marker and moves on only from the enter cell, while
            // the left soft key finishes at once; an empty name becomes "Player".
            if (action == FIRE ? KeyboardInput.press() : code == LEFT_SOFT) {
                if (KeyboardInput.typedName.length() == 0) KeyboardInput.typedName = "Player";
                page = 41;
            }
            break;
        case 41:
            // Left and right change the laps by one, clamped to 1 to MOST_LAPS; with more than six
            // laps the pit strategy comes before the championship.
            RaceScreen.chosenLaps = (short) Math.max(1, Math.min(MOST_LAPS, RaceScreen.chosenLaps + horizontal));
            if (fire && RaceScreen.chosenLaps > 6) {
                // Re-clamps the existing stop laps to the new lap count.
                fixSchedule();
                menu.selectedIndex = 0;
                backPage = 41;
                page = 42;
            } else if (fire) {
                newChampionship();
            }
            break;
        case 42: pitStrategy(vertical, horizontal, fire); break;
        case 85: if (fire) page = 86; break;
        case 86: if (fire) nextTrack(); break;
        case 29: case 43: if (fire) toMainMenu(); break;
        case 44: if (code == RIGHT_SOFT) toMainMenu(); break;
        }
        // Runs after every key, because any key can change the page.
        music();
    }

    /** The title music plays on the menus when sound is on, never in a race. */
    private void music() {
        // Music plays on pages 2 to 21 and from 29 on, except the pit stop page 800; pages 22 to
        // 28 are loading, the race and its pause menus.
        if (RaceScreen.soundOn && page > 1 && (page < 22 || page > 28) && page != 800)
            MusicPlayer.startPlayback();
        else
            MusicPlayer.stopPlayback();
    }

    private void toMainMenu() {
        menu.selectedIndex = 0;
        page = 3;
    }

    /**
     * item is the menu row, one less than its index in mainMenuItems.
     */
    private void mainMenu(int item) {
        switch (item) {
        case 0:
            KeyboardInput.typedName = "";
            KeyboardInput.cursorRow = KeyboardInput.cursorCol = 0;
            page = 40;
            break;
        case 1: resumeChampionship(); break;
        case 2: case 3:
            // Row 2, Quick Race, stores mode 0 and row 3, Practice, stores 50; both go on to track
            // choice, whose race later starts with mode 20.
            state.lastMode = (byte) (item == 2 ? 0 : 50);
            menu.selectedIndex = state.trackNumber;
            page = 20;
            break;
        case 4:
            menu.selectedIndex = state.trackNumber;
            page = 30;
            break;
        case 5: page = 44; break;
        case 6:
            RaceScreens.selectedItem = 0;
            page = 5;
            break;
        // Rows 7 and 8, Help and About, share their numbers with their pages.
        case 7: case 8:
            menu.scrollOffset = menu.scrollThumbY = 0;
            page = item;
            break;
        case 9:
            menu.selectedIndex = 0;
            page = 4;
            break;
        }
    }

    private static int indexOf(String[] names, String name) {
        // Searches from the end and stops at index 0, so a name that is not in the list gives 0.
        int i = names.length - 1;
        while (i > 0 && !names[i].equals(name)) i--;
        return i;
    }

    private void options(int vertical, int horizontal, boolean fire) {
        // Rows 0 to 6 wrap: 0 difficulty, 1 sound, 2 auto-accelerate, 3 and 4 the wings, 5 key
        // setup, 6 Back.
        final int row = RaceScreens.selectedItem = (RaceScreens.selectedItem + vertical + 7) % 7;
        if (horizontal != 0 && row == 0) {
            state.difficulty = LEVELS[(indexOf(LEVELS, state.difficulty) + horizontal + 3) % 3];
            state.applyDifficulty();
        } else if (horizontal != 0 && row == 1) {
            RaceScreen.soundOn = !RaceScreen.soundOn;
        } else if (horizontal != 0 && row == 2) {
            state.autoAccelerate = !state.autoAccelerate;
        } else if (fire && row < 3) {
            // Fire does nothing on the three rows that are changed with left and right.
            return;
        } else if (fire && row < 5) {
            backPage = 5;
            // Rows 3 and 4 open pages 9 and 10, the front and rear wing.
            page = row + 6;
        } else if (fire && row == 5) {
            menu.selectedIndex = 0;
            page = 6;
        } else if (fire) {
            saveSettings();
            toMainMenu();
        }
    }

    /** Saves the settings as RaceScreen's constructor reads them, wing angles in degrees. */
    private void saveSettings() {
        // The separators are *, :, # and !, for example "Hard*On:Off#5!10".
        SettingsStore.saveSettings(state.difficulty + "*" + (RaceScreen.soundOn ? "On" : "Off") + ":"
            + (state.autoAccelerate ? "On" : "Off") + "#" + degrees(RaceCar.frontWingAngle) + "!" + degrees(RaceCar.rearWingAngle));
    }

    private static long degrees(long radians) {
        // Rounding to 0 digits before taking the whole part makes 44.99 degrees become 45 instead
        // of 44.
        return FixedMath.toInt(FixedMath.roundTo(RaceScreen.radiansToDegrees(radians), 0));
    }

    /** Turns the shown wing by steps of one degree within its bounds. */
    private void wing(int steps) {
        if (page == 9)
            RaceCar.frontWingAngle = Math.max(RaceCar.frontWingMin, Math.min(RaceCar.frontWingMax, RaceCar.frontWingAngle + steps * RaceCar.frontWingStep));
        else
            RaceCar.rearWingAngle = Math.max(RaceCar.rearWingMin, Math.min(RaceCar.rearWingMax, RaceCar.rearWingAngle + steps * RaceCar.rearWingStep));
    }

    private void keySetup(int code, int vertical, boolean fire) {
        // Rows 0 to 3 are left, right, up and down; row 4 is Done.
        final int row = menu.selectedIndex;
        // When waiting, the pressed code itself becomes the new key, whatever game action it has.
        if (menu.waitForKey && row < 4) {
            // The key leaves any action that held it, which is then blank.
            if (leftKey == code) leftKey = 0;
            if (rightKey == code) rightKey = 0;
            if (upKey == code) upKey = 0;
            if (downKey == code) downKey = 0;
            if (row == 0) leftKey = code;
            else if (row == 1) rightKey = code;
            else if (row == 2) upKey = code;
            else downKey = code;
            menu.waitForKey = false;
            return;
        }
        menu.waitForKey = false;
        // Five rows wrap with (row + vertical + 5) % 5.
        if (vertical != 0)
            menu.selectedIndex = (row + vertical + 5) % 5;
        else if (fire && (row < 4 || leftKey == 0 || rightKey == 0 || upKey == 0 || downKey == 0))
            menu.waitForKey = true;
        else if (fire)
            page = 5;
    }

    public String keyName(int code) {
        // An unassigned action shows as blank.
        if (code == 0) return "";
        try {
            // getKeyName throws for codes it does not know; the number is shown in their place.
            return getKeyName(code);
        } catch (Exception e) {
            return String.valueOf(code);
        }
    }

    private void scroll(int lines, String[] text) {
        int count = 0;
        while (count < text.length && text[count] != null) count++;
        // Lines are 18 pixels high and ten fit on screen; with 25 lines, most is (25 - 10) * 18 =
        // 270.
        final int most = Math.max(0, (count - 10) * 18);
        // The offset runs from -most to 0 and Down moves it up by one line, for example 0 to -18.
        menu.scrollOffset = Math.max(-most, Math.min(0, menu.scrollOffset - lines * 18));
        // The thumb follows in proportion over 170 pixels: -18 * 170 / 270 is -11 after integer
        // division.
        menu.scrollThumbY = most == 0 ? 0 : menu.scrollOffset * 170 / most;
    }

    /** Shows Loading Track, then starts the race of that mode. */
    private void loadTrack(int mode) {
        // The run loop calls begin with this mode once track loading ends.
        raceToStart = mode;
        trackLoadStep = 0;
        page = 22;
    }

    private void begin(int mode) {
        // Kept across startRace and put back for qualifying, so raceOver can tell the second
        // qualifying run from the first.
        final int round = state.storedRounds;
        RaceScreen.raceLaps = mode == 40 ? 1 : mode == 30 ? RaceScreen.chosenLaps : QUICK_RACE_LAPS;
        state.startRace((byte) mode);
        if (mode == 40) state.storedRounds = round;
        // In a championship race the player's first stop is the first lap in the schedule.
        if (mode == 30) state.session.playerCar.pitStopLap = stop(0);
        dialogTicks = 0;
        toRace();
        music();
    }

    private void resume() {
        // Before the lights go out, or before a lone car's first line, no lap clock runs.
        if (state.countdown <= 2) state.pauseTime += System.currentTimeMillis() - pauseStart;
        toRace();
    }

    /** Back to the race with no key held; the next frame counts from now, so the race does not jump. */
    private void toRace() {
        // Also the way back after a pit stop, when the run loop calls it.
        state.lastFrameTime = System.currentTimeMillis();
        leftHeld = rightHeld = upHeld = downHeld = false;
        page = 23;
    }

    private void raceMenu(int item) {
        // Row 0 starts the race once qualifying is done, and otherwise opens the qualifying
        // screen.
        if (item == 0 && raceMenuItems[1].equals("Race")) {
            loadTrack(30);
        } else if (item == 0) {
            page = 38;
        } else if (item < 3) {
            backPage = 36;
            // Rows 1 and 2 open pages 9 and 10, the wings, and return here.
            page = item + 8;
        } else if (item == 3) {
            page = 37;
        } else if (item == 4 && RaceScreen.chosenLaps > 6) {
            menu.selectedIndex = 0;
            backPage = 36;
            page = 42;
        } else if (item == 5) {
            saveGame();
        } else if (item == 6) {
            toMainMenu();
        }
    }

    /** Row 0 sets the number of stops, rows 1 to 3 the lap of each stop, row 4 is Done. */
    private void pitStrategy(int vertical, int horizontal, boolean fire) {
        final int was = menu.selectedIndex;
        int row = was;
        // Down, or Fire on rows 0 to 3, moves to the next row; past the last stop in use it jumps
        // to Done, so with two stops Down from row 2 gives row 4.
        if (vertical > 0 || fire && row < 4)
            row = row >= RaceCar.pitStopCount ? 4 : row + 1;
        else if (vertical < 0)
            row = row == 4 ? RaceCar.pitStopCount : Math.max(0, row - 1);
        else if (row == 0)
            RaceCar.pitStopCount = Math.max(1, Math.min(3, RaceCar.pitStopCount + horizontal));
        else if (row < 4)
            setStop(row - 1, stop(row - 1) + horizontal);
        // Runs after every change, so fewer laps or a new stop count at once pulls the stop laps
        // back into range.
        fixSchedule();
        menu.selectedIndex = row;
        // Done returns to the race menu when opened from there; from lap choice it starts the
        // championship.
        if (fire && was == 4 && backPage == 36)
            page = 36;
        else if (fire && was == 4)
            newChampionship();
    }

    private static int stop(int index) {
        return ((Integer) RaceCar.pitStopSchedule.elementAt(index)).intValue();
    }

    /** Each stop comes after the one before and leaves room for the later stops before the last lap. */
    private static void setStop(int index, int lap) {
        // With 10 laps and 3 stops, stop 0 lies in laps 1 to 7 and stop 2 lies between the lap
        // after stop 1 and lap 9.
        final int earliest = index == 0 ? 1 : stop(index - 1) + 1;
        final int latest = RaceScreen.chosenLaps - RaceCar.pitStopCount + index;
        RaceCar.pitStopSchedule.setElementAt(new Integer(Math.max(earliest, Math.min(latest, lap))), index);
    }

    private static void fixSchedule() {
        // Only the stops in use are clamped; later schedule entries keep their laps.
        for (int i = 0; i < RaceCar.pitStopCount; i++) setStop(i, stop(i));
    }

    private void newChampionship() {
        state.lastMode = 30;
        state.trackNumber = 0;
        state.score = 0;
        // The rivals' scores start again from 0.
        for (int i = 0; i < state.rivalCount; i++) RaceSession.opponentScores[i] = 0;
        enterTrack();
    }

    /** The championship's next track: its screen, a forecast, and qualifying first. */
    private void enterTrack() {
        menu.selectedIndex = state.trackNumber;
        // nextInt() % 3 can be negative, so Math.abs keeps the index in 0 to 2.
        state.weather = WEATHER[Math.abs(RaceSession.random.nextInt() % 3)];
        raceMenuItems[1] = "Qualifying";
        // Each track starts with qualifying, mode 40, and the round count at 0.
        state.raceMode = 40;
        state.storedRounds = 0;
        page = 35;
    }

    private void nextTrack() {
        // Tracks are numbered 0 to 5; after the sixth, the score goes to the records.
        if (state.trackNumber < 5) {
            state.trackNumber++;
            enterTrack();
        } else {
            BestTimes.keepChampionship(KeyboardInput.typedName, state.score);
            state.lastMode = 0;
            page = 44;
        }
    }

    /** Saves the championship as loadRace reads it, with the laps, the pit stops and the rivals' order. */
    private void saveGame() {
        RaceSession.carCount = state.rivalCount;
        final StringBuffer extra = new StringBuffer();
        // The extra text is the lap count, the stop count, the three stop laps and the rivals'
        // names, each followed by a comma, for example "8,2,3,5,6,Alpha,Beta,".
        extra.append(RaceScreen.chosenLaps).append(',').append(RaceCar.pitStopCount).append(',');
        for (int i = 0; i < 3; i++) extra.append(stop(i)).append(',');
        for (int i = 0; i < state.rivalCount; i++) extra.append(state.opponentNames[i]).append(',');
        // The race text is the track, '#', the name, '@', the score, and then the encoded rival
        // scores.
        BestTimes.saveGame(state.trackNumber + "#" + KeyboardInput.typedName + "@" + state.score
            + RaceScreen.encodeOpponentScores(), extra.toString());
    }

    private void resumeChampionship() {
        final String[] saved = BestTimes.loadGame();
        if (saved == null) {
            page = 43;
            return;
        }
        int field = 0;
        // A field is taken only when its comma is reached, so the last field needs the trailing
        // comma that saveGame writes.
        for (int i = 0, start = 0; i < saved[1].length(); i++) {
            if (saved[1].charAt(i) != ',') continue;
            final String value = saved[1].substring(start, i);
            // Field 0 is laps, field 1 the stop count, fields 2 to 4 the stop laps, and from field
            // 5 the rival names.
            if (field == 0) RaceScreen.chosenLaps = Short.parseShort(value);
            else if (field == 1) RaceCar.pitStopCount = Integer.parseInt(value);
            else if (field < 5) RaceCar.pitStopSchedule.setElementAt(Integer.valueOf(value), field - 2);
            else state.opponentNames[field - 5] = value;
            field++;
            start = i + 1;
        }
        state.loadRace(saved[0]);
        // enterTrack then resets the page, weather and qualifying for the loaded track.
        enterTrack();
    }

    private void raceOver() {
        // The first qualifying run leads to a second; after that come the qualifying results, and
        // every other race goes to the race results.
        if (state.raceMode == 40 && state.storedRounds == 0) {
            state.storedRounds = 1;
            page = 38;
        } else {
            menu.scrollOffset = 0;
            page = state.raceMode == 40 ? 39 : 29;
        }
        music();
    }
}
