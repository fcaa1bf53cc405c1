/*
 * Holds the race screen's state (screen size, fonts, images, race flags, settings, timers and
 * scores) and draws each race frame. The constructor applies the stored settings and fills the
 * sine and cosine tables that sinOf and cosOf index by whole degrees. startRace or loadRace must
 * build a RaceSession before render runs, since render uses it on every call. Each render advances
 * the session once the start countdown allows, draws it, handles the finish, then animates the
 * start lights and warning bar.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceScreen
{
    /**
     * Set to 240 by 321 in the constructor, not measured; render places the results box and bottom
     * labels from these.
     */
    public int screenWidth;
    public int screenHeight;

    public GameCanvas game;

    public Image hudPanelImage, speedBarImage, timeDigitsImage;
    public Image hudDigitsImage, speedLabelImage, lapLabelImage, positionLabelImage;
    public Image flagImage, finishImage;

    public Image[] trackMaps = new Image[6];
    public Image[] trackThumbnails = new Image[6];
    public String[] trackPaths =
    {
"/nurburgring", "/brazil", "/canada", "/indianapolis", "/malaysia", "/monza"
    };


    public Image[][] carSprites = new Image[5][2];
    public Image[] sparkImages = new Image[2];
    public Image barImage, lightImage, warningImage;




    public Image lapPanelImage, smokeImage, skidImage;




    public Image crashImage;
    public String storedSettings = "";

    public static short chosenLaps=1, raceLaps=1;
    public boolean raceStarted = false;
    public boolean raceFinished = false;
    public boolean paused = false;
    public static boolean soundOn = false;
    public boolean autoAccelerate = true;

    public boolean raceOver=false,showResults=false,playerFinished=false;
    public boolean replayMode = false, inputLocked = false, crashed = false;
public int storedRounds;
public boolean raceWon = false,needsRestart = false;

    public boolean pauseRequested=false;
    public boolean roundDone=false;
    public RaceSession session;
    /**
     * Fixed-point values; applyDifficulty resets contactSpeedLoss to 0 and sets difficultyFactor
     * to 2.99, 3.25 or 3.6 for Easy, Medium or Hard.
     */
    public long contactSpeedLoss = FixedMath.parse("0.0");
    public long difficultyFactor = FixedMath.parse("5.366");
    public long stepSize = FixedMath.parse("0.1");
    public String difficulty = "Easy";
    public String weather;
    /**
     * Mode codes used here are 30, 40 and 50: mode 40 runs with no rival cars, loadRace sets it
     * with lastMode 30, and a lastMode of 50 also empties the field.
     */
    public byte raceMode;
    public byte lastMode = 0;

    public MusicPlayer music;

    public Font smallFont, boldFont, textFont, titleFont;

    /**
     * 361 entries each, indexed by whole degrees 0 through 360, and null until a RaceScreen is
     * constructed.
     */
    public static long[] sinTable, cosTable;

    /**
     * Multiplies whole degrees by 0.01745 in fixed point, so 90 gives about 1.5705.
     */
    public static long degreesToRadians(long degrees) {
        return FixedMath.mul(FixedMath.fromInt(degrees), FixedMath.parse("0.01745"));
    }

    public static long radiansToDegrees(long radians) {
        return FixedMath.mul(radians, FixedMath.parse("57.296"));
    }

    /**
     * Entry i holds the value for i degrees; entry 360 lets a reduced angle of exactly 360 be read
     * directly.
     */
    private static void buildTrigTables() {
        sinTable = new long[361];
        cosTable = new long[361];
        for ( int i = 0; i < 361; ++i) {
            long radians = degreesToRadians(i);
            sinTable[i] = FixedMath.sinFixed(radians);
            cosTable[i] = FixedMath.cosFixed(radians);
        }
    }

    /**
     * Reduces any angle into 0 to 360: 725 becomes 365 then 5, -400 becomes -40 then 320, and -360
     * ends at 0.
     */
    public static long sinOf(int degrees) {
        while (degrees > 360) degrees -= 360;
        while (degrees < - 360) degrees += 360;
        if (degrees < 0) degrees += 360;
        return sinTable[degrees];
    }

    public static long cosOf(int degrees) {
        while (degrees > 360) degrees -= 360;
        while (degrees < - 360) degrees += 360;
        if (degrees < 0) degrees += 360;
        return cosTable[degrees];
    }


    public RaceScreen(final GameCanvas game) {
        this.game = game;
        screenWidth = 240;
        screenHeight = 321;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Settings text reads difficulty*sound:autoAccelerate#frontWingAngle!rearWingAngle, as in
        // "Easy*On:On#45!45".
        // Fields are read in order, so a malformed part keeps the values already parsed, leaves
        // later ones at their defaults and forces sound on.
        try {
            music = new MusicPlayer();
            storedSettings = SettingsStore.loadSettings();
            System.out.println("stored:"+storedSettings);
            difficulty = storedSettings.substring(0,storedSettings.indexOf('*'));
            // Runs before the wing angles, so the difficulty applies even if a later field fails;
            // an unknown name falls back to Easy.
            applyDifficulty();
            // Whole degrees become fixed-point radians, so the default 45 gives about 0.785.
            RaceCar.frontWingAngle = degreesToRadians(Integer.parseInt(storedSettings.substring(storedSettings.indexOf('#')+1,storedSettings.indexOf('!'))));
            RaceCar.rearWingAngle =  degreesToRadians(Integer.parseInt(storedSettings.substring(storedSettings.indexOf('!')+1,storedSettings.length())));
            // Sound uses the first ':' and auto-accelerate the last one, so both reads assume
            // exactly one ':' as in the default text.
            soundOn = (storedSettings.substring(storedSettings.indexOf('*')+1,storedSettings.indexOf(':'))).equals("On");
            if((storedSettings.substring(storedSettings.lastIndexOf(':')+1,storedSettings.indexOf('#'))).equals("On")){
                autoAccelerate = true;
            }else{
                autoAccelerate = false;
            }
        }catch(final Exception e) {
            soundOn = true;
            System.out.println("Here is an exception in reading Game settings"+e);
        }
        // Outside the try, so the tables exist even when the settings text is missing or
        // malformed.
        buildTrigTables();
    }


    /**
     * Advances the session before drawing it, so the finish checks below see this frame's update.
     */
    public final void render(final Graphics g) {


        session.drawTrack(g);
        session.drawOverlay(g);
        // The session stops only once the race is over, the player car has finished and
        // game.dialogTicks reaches 25; otherwise it waits for the lights, running at countdown 2
        // or less, or at 3 in mode 40 or after lastMode 50.
        if ((!raceFinished || (!session.playerCar.finished)) ||
            (raceFinished && (game.dialogTicks < 25)))
           { if ((countdown <= 2) ||((40 == raceMode || 50 == lastMode)&&(3==countdown)))
                session.update();
            }

            try{
                session.draw(g);
                    }catch(final Exception e){System.out.println("render problem");e.printStackTrace();

            }
               // Runs on each frame where the race is over and game.dialogTicks is 0: other modes
               // rank cars by time, while mode 40 stores the player's best lap as the first
               // qualifying time, or the second once storedRounds is 1 or more.
               if(raceFinished&&game.dialogTicks ==0){
                   if(raceMode !=40){
                    System.out.println("sorting time wise");
                    session.sortByTime();
                    System.out.println("watati");
                    session.refreshRanks();
                   }else{
                       System.out.println("preQ:"+storedRounds);
                       if(storedRounds >=1){
                           RaceCar.qualifyingTimes[1] = session.playerCar.bestLapTime;
                           System.out.println("generating fake values!");
                       }else{
                          System.out.println("storing round 1!");
                          RaceCar.qualifyingTimes[0] = session.playerCar.bestLapTime;
                       }
                       session.recordResult();
                   }
               }

        // The first finished frame (countdownTicks 0) sorts by time, and mode 30 also re-ranks,
        // applies penalties and scores; the box then shows for 31 frames before roundDone is set
        // and game.page becomes 85.
        if (session.playerCar.finished &&  trackNumber <= 5) {
            if (countdownTicks == 0){
                session.sortByTime();
            if(raceMode ==30){
              System.out.println("sorting time wise 2!");
             session.refreshRanks();
             session.applyPenalties();
             session.applyScores();
             }
         }
              countdownTicks++;
              if(countdownTicks > 30)

              {roundDone = true;
              session.playerCar.finished = false;
              countdownTicks=0;
              game.page = 85;


              }

            g.setColor(255, 255, 0);
            g.fillRoundRect(screenWidth / 2 - 70, 100, 130, 70, 5, 5);
            g.setColor(255, 0, 0);
            g.setFont(textFont);
            String title;
            if (trackNumber <= 5)
                title = "Race Over";
            else
                title = "Championship Over";
            g.drawString(game.menu.translate(title), screenWidth / 2, 107, Graphics.TOP | Graphics.HCENTER);
            g.drawString(game.menu.translate("Your Rank: ") + RaceCar.positionRank, screenWidth / 2, 135, Graphics.TOP | Graphics.HCENTER);
            }



        // Moves the bar up 5 pixels a frame, from y 65 at 1 to -25 at 19; reaching 20 resets it to
        // 0, which switches it off.
        if (warningFrames > 0) {
            g.setColor(0, 0, 0);
            g.fillRect(100, 70 - warningFrames * 5, 122, 5);
            g.fillRect(100, 0, 5, 70 - warningFrames * 5);
            g.fillRect(217, 0, 5, 70 - warningFrames * 5);
            for ( int i = 0; i < 6; ++i)
                g.drawImage(warningImage, 102 + i * 20, 70 - warningFrames * 5, Graphics.TOP | Graphics.LEFT);
            warningFrames++;
            if ( warningFrames >= 20)
                warningFrames = 0;
        }


              // countdown starts at 30: from 30 to 21 the gantry slides from y 50 to y 68; from 20
              // to 3 it stays at y 70 while lights come on; at 2 or less nothing is drawn and the
              // count stops.
              if (countdown <= 2 || countdown > 20) {
                  if (countdown > 20) {
                   g.setColor(0, 0, 0);
                   g.fillRect(100, 110 - 2 * countdown, 122, 5);
                   g.fillRect(100, 0, 5, 110 - 2 * countdown);
                   g.fillRect(217, 0, 5, 110 - 2 * countdown);
                   for ( int i = 0; i < 6; ++i)
                       g.drawImage(barImage, 102 + i * 20, 110 - 2 * countdown, Graphics.TOP | Graphics.LEFT);
                   countdown--;
                  }
              }else {
         g.setColor(0, 0, 0);
         g.fillRect(100, 70, 122, 5);
         g.fillRect(100, 0, 5, 70);
         g.fillRect(217, 0, 5, 70);
         for ( int i = 0; i < 6; ++i)
             g.drawImage(barImage, 102 + i * 20, 70, Graphics.TOP | Graphics.LEFT);

         // One more light every 3 frames: 20 to 17 shows one, 16 to 14 two, up to six at 4 and 3.
         if (countdown >= 17) {
             g.drawImage(lightImage, 102, 70, Graphics.TOP | Graphics.LEFT);
         } else if (countdown >= 14) {
             g.drawImage(lightImage, 102, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 122, 70, Graphics.TOP | Graphics.LEFT);
         } else if (countdown >= 11) {
             g.drawImage(lightImage, 102, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 122, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 142, 70, Graphics.TOP | Graphics.LEFT);
         } else if (countdown >= 8) {
             g.drawImage(lightImage, 102, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 122, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 142, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 162, 70, Graphics.TOP | Graphics.LEFT);
         } else if (countdown >= 5) {
             g.drawImage(lightImage, 102, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 122, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 142, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 162, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 182, 70, Graphics.TOP | Graphics.LEFT);
         } else if (countdown >= 3) {
             if ((countdown == 3) && soundOn && firstStart){
                 firstStart = false;
             }
             g.drawImage(lightImage, 102, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 122, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 142, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 162, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 182, 70, Graphics.TOP | Graphics.LEFT);
             g.drawImage(lightImage, 202, 70, Graphics.TOP | Graphics.LEFT);
         }
         // Reaching 2 starts the warning bar and records lapStart; in mode 40 or after lastMode 50
         // the count goes back to 3, so the six lights stay drawn and lapStart is not set here.
         countdown--;
         if (countdown == 2) {
             warningFrames = 1;
             for ( int i = 0; i < 6; ++i)
                 g.drawImage( warningImage, 102 + i * 20, 70, Graphics.TOP | Graphics.LEFT);
             if ( (40 == raceMode || 50 == lastMode) )
                   countdown = 3;
                 else
                   lapStart = System.currentTimeMillis();
              }
         }



        // Elapsed milliseconds since the previous frame divided by 100 in fixed point, so a 50 ms
        // frame gives 0.5.
        frameDelta = FixedMath.div( FixedMath.fromInt( System.currentTimeMillis() - lastFrameTime), FixedMath.fromInt(100));
        lastFrameTime = System.currentTimeMillis();

        g.setColor( 255, 253, 232);
        g.setFont( game.state.textFont);
        g.drawString( "\u83dc\u5355", 0, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString( "\u6682\u505c", screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);

    }




    public long lastFrameTime = 0;
    public static long frameDelta;

    public int warningFrames = 0;
    public int countdownTicks=0;
    public int countdown = 30;
    public boolean firstStart=true;
    /**
     * Pads each part to two digits, so 83456 gives 01:23:45; minutes above 99 print in full, and
     * the shared timeBuffer is refilled on every call.
     */
    public static String formatLapTime(final long millis) {
        final long minutes = millis / 60000;
        final long seconds = millis / 1000 % 60;
        final long hundredths = millis / 10 % 100;
        timeBuffer.setLength(0);
        if (minutes <= 9) timeBuffer.append( '0');
        timeBuffer.append( minutes);
        timeBuffer.append( ":");
        if (seconds <= 9) timeBuffer.append( '0');
        timeBuffer.append( seconds);
        timeBuffer.append( ":");
        if (hundredths <= 9) timeBuffer.append( '0');
        timeBuffer.append( hundredths);
        return timeBuffer.toString();
    }


    public static StringBuffer timeBuffer = new StringBuffer(12);
    public long startTime = 0, endTime = 0, pauseTime = 0;
    public long lapStart = 0;

    /**
     * With carCount 0 no opponent is updated, but the span is still returned.
     */
    public final long addElapsedTime() {
        final long raceTime = endTime - startTime;
        for (int i = 0; i < RaceSession.carCount; ++i)
            session.opponents[i].totalTime += raceTime;
        return raceTime;
    }

    public int trackNumber;

    public int score=0;
    public int opponentCount=10;
    /** The rivals of a championship; the results tables have one more row, the player's. */
    public int rivalCount = 9;
    public String[] opponentNames = {"Baker", "Costa", "Dufour", "Engel", "Ferraz", "Grant", "Hakala", "Ivanov", "Jensen"};
    /** Each results row's gap to the winner, filled by RaceSession.applyScores. */
    public String[] gapTimes = new String[10];
    public Image arrowImage;
    public long scrollMax, scrollMin;

    /**
     * RaceSession.carCount is chosen before the session is built and then copied into
     * opponentCount: 0 for mode 40 or after lastMode 50, otherwise 9.
     */
    public final void startRace(final byte mode) {
        if (40 == mode) {
            RaceSession.carCount = 0;
            storedRounds = 0;
        }else{
            if(50 != lastMode)
              RaceSession.carCount = 9;
            else
              RaceSession.carCount = 0;
        }
        raceFinished = false;
        paused = false;
        raceStarted = false;
        raceMode = mode;
        session = null;
        session = new RaceSession(this,raceMode);
        session.playerCar.lapsCompleted = 0;
        session.playerCar.popupFrames = 0;
        warningFrames = 0;




        startTime = 0;
        endTime = 0;
        pauseTime = 0;
        countdown = 30;
         opponentCount = RaceSession.carCount;

        // Scores carry over when this or the last mode is 30; any other start clears the player
        // score and rival scores up to carCount.
        if ((30 == mode) || (30 == lastMode));
        else {
            score =0;
            for(int i=0; i<RaceSession.carCount; i++){
            RaceSession.opponentScores[i] = 0;
            }
        }



   }

    // Parses "track#name@score,opponentScore,..." and switches to the tournament race.
    public final void loadRace(final String mapData) {
        raceFinished = false;
        paused = false;
        raceStarted = false;
        warningFrames = 0;
        lastMode = 30;
        raceMode = 40;
        RaceSession.carCount = 0;
        storedRounds = 0;
        session = new RaceSession(this,raceMode);

      // For 3#Ace@120,40,35, this gives track 3, name Ace, score 120, then rival scores 40 and 35
      // in slots 0 and 1; a value without a following comma is not read, and a non-numeric field
      // throws after the session was replaced.
      trackNumber = Integer.parseInt(mapData.substring(0,mapData.indexOf('#')));
      KeyboardInput.typedName = mapData.substring(mapData.indexOf('#')+1,mapData.indexOf('@'));
      System.out.println("trackNo = "+trackNumber+" KeyBoard.name = "+KeyboardInput.typedName);
      int counter = 0;
      int start = 0;
     // counter 0 marks the player score; each later comma stores the text since the previous comma
     // into slot counter-1, while other characters skip the counter update.
     for(int k=mapData.indexOf('@')+1; k<mapData.length(); k++){
       if((counter == 0)&&(mapData.charAt(k) == ',')){
          score = Integer.parseInt((mapData.substring(mapData.indexOf('@')+1,k)));
          start = k+1;
          System.out.println("score = "+score);
           }else if(mapData.charAt(k) == ','){

            RaceSession.opponentScores[counter-1] = Integer.parseInt(mapData.substring(start,k));
            System.out.println("opp name:"+RaceSession.opponentScores[counter-1]+" score = "+RaceSession.opponentScores[counter-1]);
             start = k+1;
       }else{
         continue;
       }
      counter++;
}


        startTime = 0;
        endTime = 0;
        pauseTime = 0;
        countdown = 30;
         opponentCount = RaceSession.carCount;
        game.menu.selectedIndex = trackNumber;

        game.page = 35;




   }

    /**
     * Scores 40 and 35 give ,40,35, and carCount 0 gives a lone comma; after a score such as 120
     * this forms the list loadRace reads after '@'.
     */
    public static String encodeOpponentScores() {
        String toSend = ",";
        for(int i=0; i<RaceSession.carCount; i++){
            toSend += RaceSession.opponentScores[i]+",";
            }
            return toSend;
    }

/**
 * An unknown name is logged, replaced by Easy and applied again, which matches, so the recursion
 * ends after one step.
 */
public final void applyDifficulty() {
    contactSpeedLoss = 0;
    if (difficulty.equals("Easy")) {
        difficultyFactor = FixedMath.parse("2.99");
        RaceCar.gripFactor = FixedMath.parse("0.5");
    } else if (difficulty.equals("Medium")) {
        difficultyFactor = FixedMath.parse("3.25");
        RaceCar.gripFactor = FixedMath.parse("0.3");
    } else if (difficulty.equals("Hard")) {
        difficultyFactor = FixedMath.parse("3.6");
        RaceCar.gripFactor = FixedMath.parse("0.15");
    } else {
        System.out.println("ERROR! wrong difficulty setting"+difficulty);
        difficulty = "Easy";
        applyDifficulty();
    }
}

}
