import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceScreens {
      private int screenWidth;
      private int screenHeight;
      public int	selectedIndex;
      public GameCanvas  game;
      public Image logoImage;
      public Image splashImage;
      public Image bannerImage;
      public Image sunnyIcon;
      public Image cloudyIcon;
      public Image drizzleIcon;
      public Image keyboardImage;
      /**
       * Added to every row's y position in the scrolling lists.
       */
      public int   scrollOffset	= 0;
      public int   scrollThumbY = 0;
      public String helpLines[];
      public String aboutLines[];
      public String languageToUse[];
      public String languageChoice;
      /**
       * Holds "key*text" entries; numTrans counts how many of the 400 slots are filled.
       */
      public String translate[]=new String[400];
      public int numTrans;
      public boolean waitForKey=false;
      /**
       * 0, 1 and 8 are Font.FACE_SYSTEM, STYLE_BOLD and SIZE_SMALL.
       */
      public final Font 					menuFont = Font.getFont(0, 1, 8);
      public static int blinkCounter;
      /**
       * Length of the drawn wing line, converted by FixedMath.fromInt for use with the FixedMath
       * trigonometry.
       */
      public static final long FRONT_WING	= FixedMath.fromInt(15);
      public Image  frontWingImages[] = new Image[5];
      public static int frontWingPositions[][];
      public static final long REAR_WING		= FixedMath.fromInt(15);
      public Image  rearWingImages[] = new Image[5];
      public static int rearWingPositions[][] ;
      public Image pitStopImage;
      public int arrowFrame = 0;
      public static int offset;
      public static int offset2;
      public static int selectedItem;
      public static Image controlImage;

      public Image backgroundImage;

      // graphic offsets for the wing images
    static { 
        // Entry 0 places the base image; entries 1 to 4 place the angle overlays and must match
        // the five-image arrays.
        int tempWingPositions[][] = {
        { 0, 96 }, { 93, 151 }, { 89, 148 },
        { 92, 143 }, { 96, 147 } };
        int tempRearWingPositions[][] = {
        { 0, 96 }, { 37, 179 }, { 38, 178 },
        { 38, 179 }, { 39, 178 } };
        // initialize the wing position statics

      frontWingPositions = tempWingPositions;
      rearWingPositions = tempRearWingPositions;
    }
      public RaceScreens(GameCanvas canvas) {
             // get a reference to the game object
             this.game = canvas;
             // The size is fixed, not read from the canvas; every layout constant in this class
             // assumes 240x321.
             this.screenWidth = 240;
             this.screenHeight = 321;
              // extract languages from the file
             try{
                         // load up the languages from the text file
                      languageToUse = new String [8];
                      loadLanguages();
                 }
                 catch(Exception e){
                     System.out.println("got"+e);
                 }
            // try and load the logo image from resources
             try {
             logoImage = Image.createImage("/dblogo.png");
             }
             catch (Exception logle) {
             // A null logo makes drawLoadingProgress show a text message instead.
             logoImage = null;
         }
    }
      /**
       * When drawBackground is false only the heading text is drawn, which is why the results
       * screens call this last, over their own background. Returns banner height + 19 as the start
       * of content. Example: a banner 70 high puts the heading bottom at 95 and returns 89.
       * bannerImage must be loaded before any screen draws.
       */
      private int drawHeader(Graphics g, String heading, boolean drawBackground) {
        if (drawBackground){
            g.setColor(0,0,48);
            g.fillRect(0,0,screenWidth,screenHeight);
            // draw the racing background
            g.drawImage(backgroundImage, 0, bannerImage.getHeight(),  Graphics.TOP | Graphics.LEFT);
          }

        int hght = bannerImage.getHeight();

        g.setColor(0xffffff);
        g.setFont(game.state.smallFont);
        g.drawString(translate(heading), screenWidth>>1, hght+25, Graphics.BOTTOM | Graphics.HCENTER);
        hght+=(25-6);
        return hght;
    }

    public final void drawWeatherScreen(Graphics g, boolean showControls) {

        // draw the header graphics
        int yPos = drawHeader(g, "Weather", true);
        yPos+=15;
        // draw the track thumbnail
        g.drawImage(game.state.trackThumbnails[game.state.trackNumber], screenWidth/2, yPos, Graphics.TOP | Graphics.HCENTER);

        // draw the track title
        g.setFont(game.state.boldFont);
        yPos+=48;
        g.setColor(0xffffff);
        g.drawString(translate(game.state.trackPaths[game.state.trackNumber]), screenWidth>>1, yPos+15, Graphics.TOP | Graphics.HCENTER);

        yPos+=19;

        // draw weather symbol and text
        if(game.state.weather.equals("Sunny"))
            g.drawImage(sunnyIcon, screenWidth/2, yPos+15, Graphics.TOP | Graphics.HCENTER);
        else if(game.state.weather.equals("Cloudy"))
            g.drawImage(cloudyIcon, screenWidth/2, yPos+15, Graphics.TOP | Graphics.HCENTER);
        else if(game.state.weather.equals("Drizzle"))
            g.drawImage(drizzleIcon, screenWidth/2, yPos+15, Graphics.TOP | Graphics.HCENTER);

        // move down for a bit
        yPos+=38;

        // draw an instruction based on if the user can select a weather
        g.setColor(0xffff00);
        if (showControls)
            g.drawString("< "+translate(game.state.weather)+" >",screenWidth>>1,yPos+15, Graphics.TOP | Graphics.HCENTER);
        else{
            g.drawString(translate(game.state.weather),screenWidth>>1,yPos+15, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
             // left soft key label
            g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public final void drawQualifyingScreen(Graphics g) {
        // draw the header graphics
        drawHeader(g, "Qualifying Round", true);

        // first qualifying round
        if ((game.state.raceMode==40) &&
            ((game.state.lastMode == 0) || (game.state.lastMode == 30))){
            // draw the get ready for qualifying text
            if(game.state.storedRounds==0)
                g.drawString(translate("Get Ready for Qualifying!"), screenWidth/2+1,screenHeight/2+20,Graphics.BOTTOM | Graphics.HCENTER);
            else{
                // draw the qualifying times
                g.drawString(translate("Round 1 Timings:")+RaceScreen.formatLapTime((game.state.session.playerCar.bestLapTime)),screenWidth/2,screenHeight/2,Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString(translate("Get Ready for Round 2!"), screenWidth/2,screenHeight/2+20,Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        else{
            // round one times already done
            g.drawString(translate("Round 1 Timings:")+RaceScreen.formatLapTime((game.state.session.playerCar.bestLapTime)),screenWidth/2,screenHeight/2,Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(translate("Get Ready for Round 2!"), screenWidth/2,screenHeight/2+20,Graphics.BOTTOM | Graphics.HCENTER);
        }

        // no selections to make so we'll finish this off


        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
         // left soft key label
        g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
    }
    public final void drawPitStopStrategy(Graphics g) {

        // draw the header graphics
        drawHeader(g, "Pit Stop Strategy", true);

        // selectedIndex 0 is the stop count, 1 to 3 are the three stop laps, and 4 shows only
        // "Done". Any other value draws just the header and soft key.
        switch(selectedIndex)
        {
            case 0:
    			// draw the number of pit stops line
                g.setColor(0xff0000);
                g.setFont(menuFont);
                g.drawString(translate("Number of Pit Stops: < ")+RaceCar.pitStopCount+" >", 5, 104, Graphics.TOP | Graphics.LEFT);

                // draw the list of pitstop laps
                g.setColor(0xffffff);
                g.setFont(game.state.textFont);
    			g.drawString(translate("Laps Before Pit Stop"), 5, 128, Graphics.TOP | Graphics.LEFT);
    			// pitStopSchedule must hold at least three Integer elements; elementAt(0..2) is
    			// read on every case.
    			g.drawString(translate("First: ")+((Integer)RaceCar.pitStopSchedule.elementAt(0)).intValue(), 5, 148, Graphics.TOP | Graphics.LEFT);
     			g.drawString(translate("Second: ")+((Integer)RaceCar.pitStopSchedule.elementAt(1)).intValue(), 5, 166, Graphics.TOP | Graphics.LEFT);
     			g.drawString(translate("Third: ")+((Integer)RaceCar.pitStopSchedule.elementAt(2)).intValue(), 5, 184, Graphics.TOP | Graphics.LEFT);
                // grey out the pit stops that are not in use
                if(1==RaceCar.pitStopCount){
                    g.setColor(0x333333);
    			    g.drawString(translate("Second: ")+((Integer)RaceCar.pitStopSchedule.elementAt(1)).intValue(), 5, 166, Graphics.TOP | Graphics.LEFT);
    			    g.drawString(translate("Third: ")+((Integer)RaceCar.pitStopSchedule.elementAt(2)).intValue(), 5, 184, Graphics.TOP | Graphics.LEFT);
                }
                else if(2==RaceCar.pitStopCount){
                    g.setColor(0x666666);
    			    g.drawString(translate("Third: ")+((Integer)RaceCar.pitStopSchedule.elementAt(2)).intValue(), 5, 184, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 1:
    			// draw the first pit stop line
                g.setColor(0xff0000);
                g.setFont(menuFont);
                g.drawString(translate("First:<")+((Integer)RaceCar.pitStopSchedule.elementAt(0)).intValue()+">", 5, 148, Graphics.TOP | Graphics.LEFT);

                // draw the list of pitstop laps
                g.setColor(0xffffff);
                g.setFont(game.state.textFont);
    			g.drawString(translate("Number of Pit Stops: ")+RaceCar.pitStopCount,5,104, Graphics.TOP | Graphics.LEFT);
    			g.drawString(translate("Laps Before Pit Stop"), 5, 128, Graphics.TOP | Graphics.LEFT);
     			g.drawString(translate("Second: ")+((Integer)RaceCar.pitStopSchedule.elementAt(1)).intValue(), 5, 166, Graphics.TOP | Graphics.LEFT);
     			g.drawString(translate("Third: ")+((Integer)RaceCar.pitStopSchedule.elementAt(2)).intValue(), 5, 184, Graphics.TOP | Graphics.LEFT);
                // grey out the pit stops that are not in use
                if(1==RaceCar.pitStopCount){
                    g.setColor(0x333333);
    			    g.drawString(translate("Second: ")+((Integer)RaceCar.pitStopSchedule.elementAt(1)).intValue(), 5, 166, Graphics.TOP | Graphics.LEFT);
    			    g.drawString(translate("Third: ")+((Integer)RaceCar.pitStopSchedule.elementAt(2)).intValue(), 5, 184, Graphics.TOP | Graphics.LEFT);
                }
                else if(2==RaceCar.pitStopCount){
                    g.setColor(0x666666);
    			    g.drawString(translate("Third: ")+((Integer)RaceCar.pitStopSchedule.elementAt(2)).intValue(), 5, 184, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
    			// draw the second pit stop line
                g.setColor(0xff0000);
                g.setFont(menuFont);
                g.drawString(translate("Second:<")+((Integer)RaceCar.pitStopSchedule.elementAt(1)).intValue()+">", 5, 166, Graphics.TOP | Graphics.LEFT);

                // draw the list of pitstop laps
                g.setColor(0xffffff);
                g.setFont(game.state.textFont);
    			g.drawString(translate("Number of Pit Stops: ")+RaceCar.pitStopCount,5,104, Graphics.TOP | Graphics.LEFT);
    			g.drawString(translate("Laps Before Pit Stop"), 5, 128, Graphics.TOP | Graphics.LEFT);
    			g.drawString(translate("First: ")+((Integer)RaceCar.pitStopSchedule.elementAt(0)).intValue(), 5, 148, Graphics.TOP | Graphics.LEFT);
     			g.drawString(translate("Third: ")+((Integer)RaceCar.pitStopSchedule.elementAt(2)).intValue(), 5, 184, Graphics.TOP | Graphics.LEFT);
                // grey out the pit stops that are not in use
                if(1==RaceCar.pitStopCount){
                    g.setColor(0x333333);
    			    g.drawString(translate("Second: ")+((Integer)RaceCar.pitStopSchedule.elementAt(1)).intValue(), 5, 166, Graphics.TOP | Graphics.LEFT);
    			    g.drawString(translate("Third: ")+((Integer)RaceCar.pitStopSchedule.elementAt(2)).intValue(), 5, 184, Graphics.TOP | Graphics.LEFT);
                }
                else if(2==RaceCar.pitStopCount){
                    g.setColor(0x666666);
    			    g.drawString(translate("Third: ")+((Integer)RaceCar.pitStopSchedule.elementAt(2)).intValue(), 5, 184, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
    			// draw the third pit stop line
                g.setColor(0xff0000);
                g.setFont(menuFont);
                g.drawString(translate("Third:<")+((Integer)RaceCar.pitStopSchedule.elementAt(2)).intValue()+">", 5, 184, Graphics.TOP | Graphics.LEFT);

                // draw the list of pitstop laps
                g.setColor(0xffffff);
                g.setFont(game.state.textFont);
    			g.drawString(translate("Number of Pit Stops: ")+RaceCar.pitStopCount,5,104, Graphics.TOP | Graphics.LEFT);
    			g.drawString(translate("Laps Before Pit Stop"), 5, 128, Graphics.TOP | Graphics.LEFT);
    			g.drawString(translate("First: ")+((Integer)RaceCar.pitStopSchedule.elementAt(0)).intValue(), 5, 148, Graphics.TOP | Graphics.LEFT);
     			g.drawString(translate("Second: ")+((Integer)RaceCar.pitStopSchedule.elementAt(1)).intValue(), 5, 166, Graphics.TOP | Graphics.LEFT);

                // grey out the pit stops that are not in use
                if(1==RaceCar.pitStopCount){
                    g.setColor(0x333333);
    			    g.drawString(translate("Second: ")+((Integer)RaceCar.pitStopSchedule.elementAt(1)).intValue(), 5, 166, Graphics.TOP | Graphics.LEFT);
    			    g.drawString(translate("Third: ")+((Integer)RaceCar.pitStopSchedule.elementAt(2)).intValue(), 5, 184, Graphics.TOP | Graphics.LEFT);
                }
                else if(2==RaceCar.pitStopCount){
                    g.setColor(0x666666);
    			    g.drawString(translate("Third: ")+((Integer)RaceCar.pitStopSchedule.elementAt(2)).intValue(), 5, 184, Graphics.TOP | Graphics.LEFT);
                }
                break;
       case 4:
            // only the done option
            g.setColor(0xff0000);
                g.setFont(menuFont);
                g.drawString(translate("Done"), 25, 137, Graphics.TOP | Graphics.LEFT);
       }
       // finish with the soft key label
       g.setColor(0xffffff);
       g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // left soft key label
       g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
    }

    public final void drawLapCountScreen(Graphics g) {

        // draw the header graphics
        int yPos = drawHeader(g, "Number of Laps", true);
        yPos+=19;

                // draw an instruction to enter the lap count
        g.setFont(game.state.boldFont);
        g.drawString(translate("Select the number of laps"),screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
        yPos+=19;
        g.drawString(translate("for the championship"),screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
        yPos+=19;
        // draw the number of laps
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString(translate("Laps") + ": <     >",screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
        // Bit 3 of the counter flips every 8 calls: counts 0-7 give 0 (white), 8-15 give 1 (grey).
        // blinkCounter is static, so every instance advances the same count.
        int blinkSpecial = (blinkCounter++ & 8) >> 3;
        // draw the number of laps value
        if (blinkSpecial == 0)
            g.setColor(0xffffff);
        else
            g.setColor(0xaaaaaa);

        // The value is placed 33 pixels right of centre, into the blank gap of the "<     >" drawn
        // on the line above.
        g.drawString(String.valueOf(RaceScreen.chosenLaps),(screenWidth>>1) + 33,yPos, Graphics.TOP | Graphics.HCENTER);
        yPos+=29;
        // explain when pit strategy becomes available
        g.setColor(0xffffff);
        g.setFont(menuFont);
        g.drawString(translate("Select more than 6 laps to"),screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
        yPos+=19;
        g.drawString(translate("add pit strategy to race"),screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);

        // finish of the drawing
        g.setColor(0xffffff);
        g.setFont(game.state.boldFont);
         // left soft key label
        g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
    }

    public final void drawFrontWingScreen(Graphics g) {

        // draw the header graphics
        drawHeader(g, "Front Wing Angle", true);
        // draw the instructions and the wing icon
        g.drawString("按方向键上/下或者",screenWidth/2,bannerImage.getHeight()-19-4, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("2键/8键调整角度",screenWidth/2,bannerImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(frontWingImages[0], frontWingPositions[0][0] , frontWingPositions[0][1], Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.setStrokeStyle(Graphics.SOLID);
        // The endpoint is (37 - 15cosθ, 131 - 15sinθ). It is drawn from x 37 and again from 38 to
        // make a 2-pixel-wide line.
        g.drawLine(37, 131, 37 -(int) (FixedMath.toInt(FixedMath.mul(FRONT_WING, FixedMath.cosFixed(RaceCar.frontWingAngle)))),
                      131 - (int) (FixedMath.toInt(FixedMath.mul(FRONT_WING, FixedMath.sinFixed(RaceCar.frontWingAngle)))));
        g.drawLine(38, 131, 38 -(int) (FixedMath.toInt(FixedMath.mul(FRONT_WING, FixedMath.cosFixed(RaceCar.frontWingAngle)))),
                      131 - (int) (FixedMath.toInt(FixedMath.mul(FRONT_WING, FixedMath.sinFixed(RaceCar.frontWingAngle)))));
        // At angle 0 the line is horizontal, ending at (22,131); it is the zero reference the wing
        // angle is measured from.
        g.drawLine(37, 131, 37 -(int) (FixedMath.toInt(FixedMath.mul(FRONT_WING, FixedMath.cosFixed(0)))),
                      131 - (int) (FixedMath.toInt(FixedMath.mul(FRONT_WING, FixedMath.sinFixed(0)))));

                // draw the angle label and value
                g.drawString(translate("Wing Angle"), 78,100, Graphics.TOP | Graphics.LEFT);
                // Only the first two characters of the formatted degree value are shown.
                g.drawString(FixedMath.formatDecimal(FixedMath.roundTo(RaceScreen.radiansToDegrees(RaceCar.frontWingAngle),0)).substring(0,2), 37,133, Graphics.TOP | Graphics.LEFT);
                // pick the wing image matching the current angle
                long value = RaceCar.frontWingMax;
                int inverseOffset = frontWingImages.length;

                // Steps down from frontWingMax by frontWingBand until at or below frontWingAngle, counting
                // down from 5. Example: two steps leaves 5-2 = 3, so image 2 is overlaid. At the
                // maximum no step runs and image 4 is used. Four or more steps leave at most 1 and
                // no overlay is drawn.
                while(inverseOffset>0 && value>RaceCar.frontWingAngle)
                {
                         value -= RaceCar.frontWingBand;
                         inverseOffset--;
                }

                if(inverseOffset>1){
                    inverseOffset--;
                    g.drawImage(frontWingImages[inverseOffset], frontWingPositions[inverseOffset][0], frontWingPositions[inverseOffset][1], Graphics.TOP | Graphics.LEFT);
                }

                // finish of the drawing
                g.setColor(200,200,200);
                g.setFont(game.state.boldFont);
                // left soft key label
                g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
    }
    public final void drawRearWingScreen(Graphics g) {

        // draw the header graphics
        drawHeader(g, "Rear Wing Angle", true);
        // draw the instructions and the wing icon
        g.drawString("按方向键上/下或者",screenWidth/2,bannerImage.getHeight()-19-4, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("2键/8键调整角度",screenWidth/2,bannerImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);

        g.drawImage(rearWingImages[0], rearWingPositions[0][0] , rearWingPositions[0][1], Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.setStrokeStyle(Graphics.SOLID);
        // The same construction as the front wing, pivoting at (29,124): drawn twice for width,
        // then once at angle 0 as the reference.
        g.drawLine(29, 124, 29 -(int) (FixedMath.toInt(FixedMath.mul(REAR_WING, FixedMath.cosFixed(RaceCar.rearWingAngle)))),
                      124 - (int) (FixedMath.toInt(FixedMath.mul(REAR_WING, FixedMath.sinFixed(RaceCar.rearWingAngle)))));
        g.drawLine(30, 124, 30 -(int) (FixedMath.toInt(FixedMath.mul(REAR_WING, FixedMath.cosFixed(RaceCar.rearWingAngle)))),
                      124 - (int) (FixedMath.toInt(FixedMath.mul(REAR_WING, FixedMath.sinFixed(RaceCar.rearWingAngle)))));
        g.drawLine(29, 124, 29 -(int) (FixedMath.toInt(FixedMath.mul(REAR_WING, FixedMath.cosFixed(0)))),
                      124 - (int) (FixedMath.toInt(FixedMath.mul(REAR_WING, FixedMath.sinFixed(0)))));

                // draw the angle label and value
                g.drawString(translate("Wing Angle"), 78,100, Graphics.TOP | Graphics.LEFT);
                g.drawString(FixedMath.formatDecimal(FixedMath.roundTo(RaceScreen.radiansToDegrees(RaceCar.rearWingAngle),0)).substring(0,2), 29,126, Graphics.TOP | Graphics.LEFT);
                // pick the wing image matching the current angle
                long value = RaceCar.rearWingMax;
                // Local variable; the static offset used by drawSelectableList is not changed
                // here.
                int offset=0;
                // This runs the opposite way to the front wing: offset counts steps up from 0, and
                // image offset-1 is overlaid only when offset > 1. At rearWingMax nothing is added;
                // two steps overlay image 1. This local offset hides the static field of the same
                // name.
                while(offset<rearWingImages.length && value>RaceCar.rearWingAngle)
                {
                         value -= RaceCar.rearWingBand;
                         offset++;
                }
                if(offset>1){
                    offset--;
                    g.drawImage(rearWingImages[offset], rearWingPositions[offset][0], rearWingPositions[offset][1], Graphics.TOP | Graphics.LEFT);
                }

                // finish of the drawing
                g.setColor(200,200,200);
                g.setFont(game.state.boldFont);
                // left soft key label
                g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
    }

    public final void drawPitStopTimeScreen(Graphics g) {

        // draw the header graphics
        drawHeader(g, "Pit Stop", true);

        g.drawImage(pitStopImage, screenWidth>>1, 294, Graphics.BOTTOM | Graphics.HCENTER);
        // draw the time spent in the pit
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        // Time spent paused is subtracted from the elapsed time. The text bottom sits at the top
        // edge of the image, whose bottom is at 294.
        g.drawString(translate("Time Taken: ")+RaceScreen.formatLapTime(System.currentTimeMillis() - RaceCar.pitStopStart - game.state.pauseTime),screenWidth>>1, 294-game.menu.pitStopImage.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void drawQualifyingResults(Graphics g) {
        // clear the screen
        g.setColor(0,0,48);
        g.fillRect(0,0,screenWidth,screenHeight);

        // redraw the background
        g.drawImage(backgroundImage, 0, bannerImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        // clip to the results area
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xfffde8);
        // clipRect intersects with the clip just set, so the visible area is y 97 to 286: ten
        // 19-pixel rows. Rows sit at 99 + scrollOffset + 19*i, so a negative scrollOffset scrolls
        // the list up.
        g.setClip(0,97,screenWidth,190);
        g.clipRect(0,97,screenWidth,190);
        for(int i=0;i<game.state.session.opponents.length;i++){
            // check the player's current ranking
            if(game.state.session.positionRank==i){
                // use highlighted colour
                g.setColor(0xFFFFFF);
                g.drawString(  "" + (i+1) + ". " + KeyboardInput.typedName ,  10, 99 + scrollOffset + 19*i,
                     Graphics.TOP | Graphics.LEFT);
            }
            else{
                g.setColor(0xfffd00);
                g.drawString(  "" + (i+1) + ". " + game.state.session.opponents[i].name ,  10, 99 + scrollOffset + 19*i,
                 Graphics.TOP | Graphics.LEFT);
            }
            g.drawString(  RaceScreen.formatLapTime(game.state.session.opponents[i].totalTime), 200, 99 + scrollOffset + 19*i,
                 Graphics.TOP | Graphics.RIGHT);
        }
        g.setClip(0,0,screenWidth,screenHeight);
        g.clipRect(0,0,screenWidth,screenHeight);

        // do the common options
        g.setColor(0xffffff);
        g.setFont(game.state.boldFont);
        g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0x797979);
        // The frame is drawn after the clip reset; it is 197 high and reaches below the 190-high
        // clipped list.
        g.drawRoundRect(7,97,screenWidth-16,197,10,10);

        drawHeader(g, "Qualifying Results", false);
    }
    public final void drawRaceResults(Graphics g) {
        // clear the screen
        g.setColor(0,0,48);
        g.fillRect(0,0,screenWidth,screenHeight);

        // redraw the background
        g.drawImage(backgroundImage, 0, bannerImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        // clip to the results area
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xfffde8);
        g.setClip(0,97,screenWidth,190);
        g.clipRect(0,97,screenWidth,190);
        for(int i=0;i<game.state.session.opponents.length;i++){
            // check the player's current ranking
            if(game.state.session.positionRank-1==i){
                // use highlighted colour
                g.setColor(0xFFFFFF);
                g.drawString(  "" + (i+1) + ". " + KeyboardInput.typedName,   10, 99 + scrollOffset + 19*i,
                     Graphics.TOP | Graphics.LEFT);
            }
            else{
                g.setColor(0xFFFD00);
                g.drawString(  (i+1) + ". " + game.state.session.opponents[i].name , 10, 99 + scrollOffset + 19*i,
                 Graphics.TOP | Graphics.LEFT);
            }
            // A crash takes priority over laps behind. raceLaps is used as the lap total.
            // Example: raceLaps 10 and laps 8 shows "+2 Lap(s)".
            if(game.state.session.opponents[i].crashed)
                g.drawString(  translate("CRASHED") , 165, 99 + scrollOffset + 19*i, Graphics.TOP | Graphics.RIGHT);
            else if(game.state.session.opponents[i].laps<RaceScreen.raceLaps){
                g.drawString(  "+" + (RaceScreen.raceLaps - game.state.session.opponents[i].laps)+" Lap(s)",  165,
                 99 + scrollOffset + 19*i, Graphics.TOP | Graphics.RIGHT);
            }
            else
                g.drawString(  RaceScreen.formatLapTime(game.state.session.opponents[i].totalTime),  165, 99 + scrollOffset + 19*i,
                 Graphics.TOP | Graphics.RIGHT);
        }
        g.setClip(0,0,screenWidth,screenHeight);
        g.clipRect(0,0,screenWidth,screenHeight);

        // do the common options
        g.setColor(0xffffff);
        g.setFont(game.state.boldFont);
        g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0x797979);
        g.drawRoundRect(7,97,screenWidth-16,197,10,10);

        drawHeader(g, "Race", false);
    }
    public final void drawRaceLapResults(Graphics g) {

        // clear the screen
        g.setColor(0,0,48);
        g.fillRect(0,0,screenWidth,screenHeight);

        // redraw the background
        g.drawImage(backgroundImage, 0, bannerImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        // clip to the results area
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xfffde8);
        g.setClip(0,97,screenWidth,190);
        g.clipRect(0,97,screenWidth,190);
        // rivalCount+1 rows are drawn, so opponents and gapTimes must each hold at least that many
        // entries.
        for(int i=0;i<game.state.rivalCount+1;i++){
            // check the player's current ranking
            if(game.state.session.positionRank-1==i){
                // use highlighted colour
                g.setColor(0xFFFFFF);
                g.drawString(  (i+1) + ". " + KeyboardInput.typedName,   10, 99 + scrollOffset + 19*i,
                     Graphics.TOP | Graphics.LEFT);
            }
            else{
                g.setColor(0xFFFD00);
                g.drawString(  (i+1) + ". " + game.state.session.opponents[i].name , 10, 99 + scrollOffset + 19*i,
                 Graphics.TOP | Graphics.LEFT);
            }
            if(game.state.session.opponents[i].crashed)
                g.drawString(  translate("CRASHED") , 160, 99 + scrollOffset + 19*i, Graphics.TOP | Graphics.RIGHT);
            else if(game.state.session.opponents[i].laps<RaceScreen.raceLaps){
                g.drawString(  "+" + (RaceScreen.raceLaps - game.state.session.opponents[i].laps)+" Lap(s)",  160,
                 99 + scrollOffset + 19*i, Graphics.TOP | Graphics.RIGHT);
            }
            else
                g.drawString(  RaceScreen.formatLapTime(game.state.session.opponents[i].totalTime),  160, 99 + scrollOffset + 19*i,
                 Graphics.TOP | Graphics.RIGHT);

           g.drawString( "" +  game.state.gapTimes[i] , 200, 99 + scrollOffset + 19*i,
                 Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0,0,screenWidth,screenHeight);
        g.clipRect(0,0,screenWidth,screenHeight);

        // do the common options
        g.setColor(0xffffff);
        g.setFont(game.state.boldFont);
        g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0x797979);
        g.drawRoundRect(7,97,screenWidth-16,197,10,10);

        drawHeader(g, "Race", false);
    }
    public final void drawChampionshipStandings(Graphics g) {

        // clear the screen
        g.setColor(0,0,48);
        g.fillRect(0,0,screenWidth,screenHeight);

        // redraw the background
        g.drawImage(backgroundImage, 0, bannerImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        // clip to the results area
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xfffde8);
        g.setClip(0,97,screenWidth,190);
        g.clipRect(0,97,screenWidth,190);
        int k = 0;
        // k walks opponentNames and opponentScores, skipping the player's row, so rows after
        // opponentCount read index i-1. Example: opponentCount 2 means rows 0 and 1 use k 0 and 1,
        // row 2 is the player, and row 3 uses k 2.
        for(int i=0;i<game.state.rivalCount+1;i++){
            if(game.state.opponentCount==i){
                g.setColor(0xFFFFFF);
                g.drawString(  (i+1) + ". " + KeyboardInput.typedName,   10, 99 + scrollOffset + 19*i,
                     Graphics.TOP | Graphics.LEFT);
                g.drawString(  "" + game.state.score,   200, 99 + scrollOffset + 19*i,
                     Graphics.TOP | Graphics.RIGHT);
             }
             else{
                // other opponents
                g.setColor(0xFFFD00);
                g.drawString(  (i+1) + ". " + game.state.opponentNames[k], 10, 99 + scrollOffset + 19*i,
                 Graphics.TOP | Graphics.LEFT);
                g.drawString(  "" + RaceSession.opponentScores[k],  200, 99 + scrollOffset + 19*i,
                 Graphics.TOP | Graphics.RIGHT);
                k++;
             }
        }
        g.setClip(0,0,screenWidth,screenHeight);
        g.clipRect(0,0,screenWidth,screenHeight);

        // do the common options
        g.setColor(0xffffff);
        g.setFont(game.state.boldFont);
        g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);

        g.setColor(0x797979);
        g.drawRoundRect(7,97,screenWidth-16,197,10,10);

        // Tracks 0 to 4 show the running standings; after that the title becomes the final
        // rankings.
        drawHeader(g, (game.state.trackNumber<5)?
                "Championship":"Final Rankings", false);

    }

    public final void drawChampionshipRecords(Graphics g){

        // clear the screen
        g.setColor(0,0,48);
        g.fillRect(0,0,screenWidth,screenHeight);

        // redraw the background
        g.drawImage(backgroundImage, 0, bannerImage.getHeight(), Graphics.TOP | Graphics.LEFT);

        // clip to the results area
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xfffde8);
        g.setColor(0xfffd00);
        g.setClip(0,97,screenWidth,190);
        g.clipRect(0,97,screenWidth,190);
        for(int i=0;i<10;i++){
            String name = BestTimes.recordName(i);
            // skip empty record slots
            if(name.equals("XXX"))
                continue;
            int points = BestTimes.recordPoints(i);
            g.drawString(  (i+1) + ". " + name , 15, 99 + scrollOffset + 19*i, Graphics.TOP | Graphics.LEFT);
            g.drawString(  "" + points, screenWidth - 20, 99 + scrollOffset + 19*i, Graphics.TOP | Graphics.RIGHT);
        }
        g.setClip(0,0,screenWidth,screenHeight);
        g.clipRect(0,0,screenWidth,screenHeight);


        // do the common commands
        g.setColor(0xffffff);
        g.setFont(game.state.boldFont);
        g.drawString("返回", screenWidth-1, screenHeight-2, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(0x797979);
        g.drawRoundRect(7,97,screenWidth-16,197,10,10);


        drawHeader(g, "Championship Records", false);
    }
    public final void drawBestLapScreen(Graphics g, boolean bonusScreen) {

        int hght = bannerImage.getHeight();

        // clear the screen
        g.setColor(0,0,48);
        g.fillRect(0,0,screenWidth,screenHeight);

        // draw the racing background
        g.drawImage(game.menu.backgroundImage, 0, hght,  Graphics.TOP | Graphics.LEFT);

         // draw the track details

        g.setColor(0xffffff);
        g.setFont(game.state.smallFont);
        g.drawString(translate(game.state.trackPaths[selectedIndex]), screenWidth/2+5, bannerImage.getHeight()/2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(game.state.trackMaps[selectedIndex], screenWidth/2-5, bannerImage.getHeight()/2, Graphics.TOP | Graphics.RIGHT);
        g.setFont(game.state.boldFont);

                // draw the best times
        hght+=34;
        g.drawImage(game.state.trackThumbnails[selectedIndex], screenWidth/2, hght, Graphics.TOP | Graphics.HCENTER);

        hght+=67;
        g.drawString(translate("Best Championship"), screenWidth>>1, hght, Graphics.TOP | Graphics.HCENTER);
        hght+=29;
        g.drawString(translate( "Lap Record"), screenWidth>>1, hght, Graphics.TOP | Graphics.HCENTER);
        hght+=29;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(BestTimes.bestHolderAt(selectedIndex), (screenWidth>>1)-10,hght, Graphics.TOP | Graphics.RIGHT);
        g.drawString(RaceScreen.formatLapTime(BestTimes.bestTimeAt(selectedIndex)), (screenWidth>>1)+10,hght, Graphics.TOP | Graphics.LEFT);

        // display the selection arrows if required
        if (bonusScreen)
        {
            hght+=29;
            g.setColor(0xffff00);
            g.setFont(game.state.smallFont);
            g.drawString("<      >", screenWidth/2, hght, Graphics.TOP | Graphics.HCENTER);
        }

        // finish with the soft key label
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         // left soft key label
        g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
   }


    // draws one frame of the animated selection arrow
    private void drawSelectorArrow(Graphics g, int x, int y) {
        y+=3;
        g.setClip(x, y, 7, 6);
        // arrowImage is a strip of two 7-pixel frames seen through the 7x6 clip; odd arrowFrame
        // values shift it left by 7 to show the second frame. arrowFrame advances on every call,
        // cycling 0..3, so the frame alternates each time an arrow is drawn.
        g.drawImage(game.state.arrowImage, x - (arrowFrame%2) * 7, y, Graphics.TOP | Graphics.LEFT);
        arrowFrame++;
        arrowFrame&=3; // 0..(4-1)
        // The clip is restored to the full screen so text drawn after the arrow is not cut to the
        // 7x6 window.
        g.setClip(0,0,screenWidth,screenHeight);
    }

    /**
     * Reads languages.txt one byte at a time; each '~' closes an entry and stores it in the next
     * languageToUse slot. Bytes after the last '~' are discarded. Each byte is turned into a
     * String on its own, so a character spanning several bytes is not rebuilt. A ninth entry
     * overflows the 8 slots; that exception is not an IOException and reaches the constructor's
     * catch.
     */
    private void loadLanguages(){

        int inc=0;
         try{
           InputStream i = getClass().getResourceAsStream("/languages.txt");
          String contents="";byte b[]= new byte[1];
           // entries are separated by '~'
           while(i.read(b)!=-1)
           {
                              if(new String(b).equals("~")){
                                    languageToUse[inc]=contents;
                                    contents="";
                                    inc++;
                                    }
                              else{
                                    contents+=(new String(b));
                              }
            }
           i.close();

        }
        catch(IOException ioe){ioe.printStackTrace();
        System.out.println("hererer"+ioe);}
     }

    public final void drawLoadingTrack(Graphics g) {
         // black out the background
        g.setColor(0,0,0);
        g.fillRect(0,0,screenWidth,screenHeight);
        g.setColor(0xCF0C00);
        g.drawRoundRect(7,36,screenWidth-14,screenHeight-72,15,15);
        // progress bar background
        g.setColor(0xffffff);
        g.fillRect(20,200,screenWidth-40,20);
        g.setColor(0xffcc33);
        g.setFont(game.state.boldFont);
        g.drawString(translate("Loading Track"), screenWidth/2, 109, Graphics.TOP | Graphics.HCENTER);
        g.setFont(game.state.smallFont);
        g.drawString(translate(game.state.trackPaths[game.state.trackNumber]), screenWidth/2, 150, Graphics.TOP | Graphics.HCENTER);
        // Integer division happens first. Example: width 240 leaves 200; 6 steps give 33 per step,
        // so a full bar is 198 wide. A trackLoadStepCount of 0 throws ArithmeticException.
        g.fillRect(20,200,((screenWidth-40)/game.trackLoadStepCount)*game.trackLoadStep , 20);
        g.setColor(0xffffff);
    }

    public final void drawLoadingProgress(Graphics g) {
		g.setColor(0xffffff);
        g.fillRect(0,0,screenWidth,screenHeight);
        //draw the incremental progress bar
        g.setColor(0xE56500);
        // The +1 keeps the divisor at least 1, and it also means the bar never fills completely.
        // Example: loadStepCount 4 gives 32 per step, so step 4 reaches 128 of 160.
        g.fillRect(37, 180, (160/(game.loadStepCount+1))*game.loadStep, 15);
        if (logoImage != null)
            g.drawImage(logoImage, (screenWidth>>1), 94, Graphics.TOP | Graphics.HCENTER);
        else
        {
            g.setColor(0x0000FF);
            g.drawString("读取中，请稍候", (screenWidth>>1), 106 - 12, Graphics.TOP | Graphics.HCENTER);

        }
        // The outlines are drawn after the fill so the frame stays on top of the progress colour.
        g.setColor(0xfcff00);
        g.drawRect(37, 180, 160, 	15);
        g.setColor(0x0000ff);
        g.drawRect(36, 179, 161, 	16);
		
    }
     // fill the screen with plain blue
    public final void drawSplashBackground(Graphics g) {
        g.setColor(0x4242ff);
        g.fillRect(0,0,screenWidth,screenHeight);
    }

    // draw the opening splash screen
    public final void drawSplash(Graphics g) {

        // white out the background
        g.setColor(0xffffff);
        g.fillRect(0,0,screenWidth,screenHeight);

        // this will have been handed the image to draw
        g.drawImage(splashImage, (screenWidth>>1), screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
          // finish off the paint job
        g.setColor(0xffffff);
        g.setFont(game.state.boldFont);
        g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
    }

     public final void drawSelectableList(Graphics g,String sampleStrings[], String sampleStrings2[]) {


     int yPos;
     int yPos2;

       // depending on which list we are meant to draw use it
        yPos = yPos2 = drawHeader(g, (sampleStrings2!=null)?sampleStrings2[0]:sampleStrings[0], true);

        // do the selectable list
        g.setFont(game.state.boldFont);
        yPos+=16;
        // Element 0 is the title, so the rows start at 1. selectedItem is 0-based, which means it
        // matches j-1.
        for(int j=1;j < sampleStrings.length;j++)
        {
            // slide the line in depending on its distance from the selected item
            int localOffset = offset - (Math.abs((selectedItem - j) + 1) * game.menuStep);
			if (localOffset < 0)
                localOffset = 0;

            // determine highlight on the currently hilited line
            if(selectedItem == j-1)
            {
                g.drawImage(controlImage, offset, yPos+7, Graphics.VCENTER | Graphics.HCENTER);
                g.setColor(0xff0000);
                g.drawString( translate(sampleStrings[j]),localOffset+screenWidth/2,yPos,Graphics.TOP | Graphics.HCENTER);
                yPos+=19;
            }
            else
            {
                g.setColor(0xfffde8);
                g.drawString(translate(sampleStrings[j]), localOffset+screenWidth/2,yPos, Graphics.TOP | Graphics.HCENTER);
                yPos+=19;
            }
        }
        // draw the second column of values if given
        if (sampleStrings2!=null)
        {
            // start again from the header position
            yPos = yPos2;
            g.setFont(game.state.boldFont);
            yPos+=16;
            g.setColor(0xfffde8);
            for(int j=1;j < sampleStrings2.length;j++)
            {
                g.drawString(translate(sampleStrings2[j]), offset2+screenWidth/2,yPos, Graphics.TOP | Graphics.LEFT);
                yPos+=19;
            }
        }
    }




    public final void drawMenuOptions(Graphics g, String sampleStrings[]) {
        int yPos = drawHeader(g, sampleStrings[0], true);
        g.setFont(game.state.boldFont);
        yPos+=16;
        g.setColor(0xfffde8);
        g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);

        for(int j=1;j < sampleStrings.length;j++){
            // selectedIndex is 0-based over the entries after the title.
            if(selectedIndex==j-1){
				// control the marching ants on this menu via clipping and drawing arrows
                drawSelectorArrow(g, 65, yPos);
                g.setColor(0xff0000);
            }
            else if( (sampleStrings==game.mainMenuItems && j==5)
                || (sampleStrings == game.raceMenuItems && j==6)){
                    // highlight these entries in green
                    g.setColor(0x00ff00);
            }
            else
                g.setColor(0xfffde8);
			// draw the options
            g.drawString(translate(sampleStrings[j]), screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
            yPos+=19;
        }
    }

     public final void drawPauseScreen(Graphics g) {
        		int yPos = drawHeader(g, "Gamepause", true);

            yPos+=16;
            g.setFont(game.state.boldFont);
            yPos+=14;
            // text colour
            g.setColor(0xfffde8);
       		g.drawString("按中间键/5键/", screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
            yPos+=30;
       		g.drawString("左软键返回游戏", screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);

   }
    
     public final void drawMainMenu(Graphics g) {
        int yPos = drawHeader(g, "Menu", true);
        g.setFont(game.state.boldFont);
        // text colour
       g.setColor(0xfffde8);
       g.drawString("确定", 1, screenHeight-2, Graphics.BOTTOM | Graphics.LEFT);
       yPos+=16;
       if(selectedIndex==0){
                // control the marching ants on this menu via clipping and drawing arrows
                drawSelectorArrow(g, 65,  yPos);
                g.setColor(0xff0000);
            }
            else
                g.setColor(0xfffde8);
			// draw the back to game option
            g.drawString("返回游戏", screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
            yPos+=19;

             if(selectedIndex==1){
					// control the marching ants on this menu via clipping and drawing arrows
                g.setColor(0xff0000);
                drawSelectorArrow(g, 65, yPos);
            }
            else
                g.setColor(0xfffde8);
			// draw the game settings option
            g.drawString("游戏设置", screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
            yPos+=19;

             if(selectedIndex==2){
					// control the marching ants on this menu via clipping and drawing arrows
				drawSelectorArrow(g,65, yPos);
                g.setColor(0xff0000);
            }
            else
                g.setColor(0xfffde8);
			// draw the help option
            g.drawString("游戏帮助", screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
            yPos+=19;

            if(selectedIndex==3){
					// control the marching ants on this menu via clipping and drawing arrows
                g.setColor(0xff0000);
				drawSelectorArrow(g,65, yPos);
            }
            else
                g.setColor(0xfffde8);
			// draw the back to main menu option
            g.drawString("回主菜单", screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
   }
   
   public final void drawSoundOption(Graphics g) {
        int yPos = drawHeader(g, "Sound Option", true);
        g.setFont(game.state.boldFont);
        // text colour
       g.setColor(0xfffde8);
       g.drawString("确定", 1, screenHeight-2, Graphics.BOTTOM | Graphics.LEFT);
       yPos+=16;
       g.drawString(translate("Enable Sounds?"), screenWidth>>1,yPos,Graphics.TOP | Graphics.HCENTER);
        yPos+=23;
       if(selectedIndex==0){
                // control the marching ants on this menu via clipping and drawing arrows
                g.setColor(0xff0000);
				drawSelectorArrow(g, 65, yPos);
            }
            else
                g.setColor(0xfffde8);
			// draw the yes option
            g.drawString(translate("Yes"), screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
            yPos+=19;

             if(selectedIndex==1){
                // control the marching ants on this menu via clipping and drawing arrows
                g.setColor(0xff0000);
				drawSelectorArrow(g, 65, yPos);
            }
            else
                g.setColor(0xfffde8);
			// draw the no option
            g.drawString(translate("No"), screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);

   }
  public final void drawReturnToMenuConfirm(Graphics g) {
        int yPos = drawHeader(g,"", true);
        g.setFont(game.state.boldFont);
        // text colour
       g.setColor(0xfffde8);
       g.drawString("确定", 1, screenHeight-2, Graphics.BOTTOM | Graphics.LEFT);
       yPos+=16;
       g.drawString("是否返回主菜单", screenWidth>>1,yPos,Graphics.TOP | Graphics.HCENTER);
        yPos+=23;
       if(selectedIndex==0){
                // control the marching ants on this menu via clipping and drawing arrows
                g.setColor(0xff0000);
				drawSelectorArrow(g, 65, yPos);
            }
            else
                g.setColor(0xfffde8);
			// draw the yes option
            g.drawString("是", screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
            yPos+=19;

             if(selectedIndex==1){
                // control the marching ants on this menu via clipping and drawing arrows
                g.setColor(0xff0000);
				drawSelectorArrow(g, 65, yPos);
            }
            else
                g.setColor(0xfffde8);
			// draw the no option
            g.drawString("否", screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);

   }

  public final void drawExitConfirm(Graphics g) {
        int yPos = drawHeader(g, "Confirm Exit", true);
        g.setFont(game.state.boldFont);
        // text colour
       g.setColor(0xfffde8);
       g.drawString("确定", 1, screenHeight-2, Graphics.BOTTOM | Graphics.LEFT);
       yPos+=16;
       g.drawString(translate("Are you really sure"), screenWidth>>1, yPos, Graphics.TOP | Graphics.HCENTER);
       yPos+=19;
       g.drawString(translate(" you want to Exit?"), screenWidth>>1,yPos,Graphics.TOP | Graphics.HCENTER);
        yPos+=23;
       if(selectedIndex==0){
                // control the marching ants on this menu via clipping and drawing arrows
                g.setColor(0xff0000);
				drawSelectorArrow(g, 65, yPos);
            }
            else
                g.setColor(0xfffde8);
			// draw the yes option
            g.drawString(translate("Yes"), screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);
            yPos+=19;

             if(selectedIndex==1){
                // control the marching ants on this menu via clipping and drawing arrows
                g.setColor(0xff0000);
				drawSelectorArrow(g, 65, yPos);
            }
            else
                g.setColor(0xfffde8);
			// draw the no option
            g.drawString(translate("No"), screenWidth>>1,yPos, Graphics.TOP | Graphics.HCENTER);

   }

public final void drawScrollList(Graphics g, String title, String lines[], boolean FullScreen) {
        g.setColor(0,0,48);
        g.fillRect(0, 0,screenWidth,screenHeight);
        g.drawImage(backgroundImage, 0, bannerImage.getHeight(),  Graphics.TOP | Graphics.LEFT);
        // text colour
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xfffde8);
        // This local hides the static offset2 and equals the screen centre, so both branches below
        // draw at the same x.
        int offset2=screenWidth/2;
        // simple multi line scroller clipped to the text area
        int count = 0;
        int yPos = 99;
        g.setClip(0, 97, screenWidth, 180);
        g.clipRect(0, 97, screenWidth, 180);
        if(FullScreen){
            // Drawing stops at the first null or the array end, with 18-pixel spacing; the
            // 180-high clip shows ten rows.
            while (count<lines.length && lines[count]!=null) {
                g.drawString(lines[count], offset2, yPos + scrollOffset + 18*count, Graphics.TOP | Graphics.HCENTER);
                count++;
            }
        }
        else{
            while (count<lines.length && lines[count]!=null) {
                g.drawString(lines[count], screenWidth>>1, yPos + scrollOffset + 18*count, Graphics.TOP | Graphics.HCENTER);
                count++;
            }
        }
        // draw scroll bar
        if(FullScreen){
        	g.setColor(0xd9d9d9);
            g.fillRect(screenWidth-15, 99, 2, 252);
        	g.setColor(0xff0000);
            // The thumb y is 99 minus scrollThumbY, so the thumb moves down as scrollThumbY goes
            // negative. The 252-high track is cut off by the clip set above.
            g.fillRect(screenWidth-15, yPos-scrollThumbY, 2, 8);
        }

        g.setClip(0,0,screenWidth,screenHeight);
        g.clipRect(0,0,screenWidth,screenHeight);
        // right soft key label
        g.setColor(0xffffff);
        g.setFont(game.state.boldFont);
        g.drawString("返回", screenWidth-1, screenHeight-2, Graphics.BOTTOM | Graphics.RIGHT);

        g.setColor(0x797979);
        g.drawRoundRect(7,97,screenWidth-16,187,10,10);
        // draw the header now
        drawHeader(g, title, false);
    }

    public final void drawEnterName(Graphics g){
        g.setColor(0xffffff);

        int yPos = drawHeader(g, "Enter Name", true);

        // draw the name entry box
        yPos+=30;
        g.setColor(0xffffff);
        g.fillRect(60, yPos, screenWidth-120, 19);
        g.setColor(0x595959);
        g.drawRect(59,yPos-1,(screenWidth-120)+1, 20);
        g.setColor(0x000000);
        g.drawString(KeyboardInput.typedName, 65, yPos- 3, Graphics.TOP | Graphics.LEFT);
        yPos+=40;

        // draw the main blocks
        int xPos = (screenWidth-160)>>1;
        g.drawImage(keyboardImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);

        // draw the marker
        g.setColor(0xFF0000);
        g.drawRect(xPos + (KeyboardInput.cursorCol * 16), yPos + (KeyboardInput.cursorRow * 16), 16, 16);
        // A second rectangle one pixel outside the first gives the marker a 2-pixel border.
        g.drawRect(xPos + (KeyboardInput.cursorCol * 16)-1, yPos + (KeyboardInput.cursorRow * 16)-1, 18, 18);

        // reset the clip
        g.setClip(0, 0, screenWidth, screenHeight);

        g.setFont(menuFont);

        // draw the extra messages to operate the keys
        g.drawString("输入完成后", (screenWidth/2), bannerImage.getHeight()-20, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("选择回车键确定名字", (screenWidth/2), bannerImage.getHeight()-1, Graphics.BOTTOM | Graphics.HCENTER);

        // left soft key label
        g.setColor(0xDDDDDD);
        g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
    }

    public final void drawNoSavedGame(Graphics g){
        g.setColor(0,0,0);
        g.fillRect(0,0,screenWidth,screenHeight);

        g.setColor(0xffffff);
        // draw the header strip
        g.fillRect(0,0,screenWidth,bannerImage.getHeight());

        // draw the popup box
        g.setColor(0x797979);
        g.drawRoundRect(10,45,screenWidth-83,153,10,10);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xfffde8);
        g.drawString(translate("Sorry! there is no Game"),14,53,Graphics.TOP | Graphics.LEFT);
        g.drawString(translate("saved which can be resumed") + ".",14,66,Graphics.TOP | Graphics.LEFT);
         // left soft key label
        g.setColor(0x797979);
        g.setFont(menuFont);
        g.drawString("确定", 1, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
    }
       public final void drawKeySetup(Graphics g) {
    try{
        // Content starts 45 pixels below the header's return value.
        int yPos = 45 + drawHeader(g, "Key Setup", true);
        g.setFont(menuFont);
        // text colour
        g.setColor(0xfffde8);
        g.drawString("左转弯" +
                ": " + game.keyName(game.leftKey), (screenWidth>>1), yPos + 0,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString("右转弯" +
                ": " + game.keyName(game.rightKey), (screenWidth>>1), yPos + 19,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString(translate("Accelerate") +
                ": " + game.keyName(game.upKey), (screenWidth>>1), yPos + 38,
                Graphics.TOP | Graphics.HCENTER);
        g.drawString(translate("Brake") +
                ": " + game.keyName(game.downKey), (screenWidth>>1), yPos + 57,
                Graphics.TOP | Graphics.HCENTER);

        g.drawString(translate( "Game Options"), (screenWidth>>1), yPos + 76,
                Graphics.TOP | Graphics.HCENTER);

        if(!waitForKey){
            g.setColor(0xff0000);
            g.drawString("按确认键修改键值", screenWidth/2, screenHeight-1,
                         Graphics.BOTTOM | Graphics.HCENTER);
        }

        // All five rows are already drawn in the text colour; the selected one is redrawn in red
        // on top. While waitForKey is set, the bottom hint is replaced by a prompt for that key.
        switch (selectedIndex) {
        case 0:
            g.setColor(0xff0000);
            g.drawString("左转弯" +
                    ": " + game.keyName(game.leftKey), (screenWidth>>1), yPos + 0,
                    Graphics.TOP | Graphics.HCENTER);
            if(waitForKey){
                g.setColor(0xff0000);
                g.setFont(menuFont);
                g.drawString(translate("Press key for Left Key"), (screenWidth>>1), screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            }
            break;
        case 1:
            g.setColor(0xff0000);
            g.drawString("右转弯" +
                    ": " + game.keyName(game.rightKey), (screenWidth>>1), yPos + 19,
                    Graphics.TOP | Graphics.HCENTER);
            if(waitForKey){
                g.setColor(0xff0000);
                g.setFont(menuFont);
                g.drawString(translate("Press key for Right Key"), (screenWidth>>1), screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            }
            break;
        case 2:
            g.setColor(0xff0000);
            g.drawString(translate("Accelerate") +
                    ": " + game.keyName(game.upKey), (screenWidth>>1), yPos + 38,
                    Graphics.TOP | Graphics.HCENTER);
            if(waitForKey){
                g.setColor(0xff0000);
                g.setFont(menuFont);
                g.drawString(translate("Press key for Accelerate"), (screenWidth>>1), screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            }
            break;
        case 3:
            g.setColor(0xff0000);
            g.drawString(translate("Brake") +
                    ": " + game.keyName(game.downKey), (screenWidth>>1), yPos + 57,
                    Graphics.TOP | Graphics.HCENTER);
            if(waitForKey){
                g.setColor(0xff0000);
                g.setFont(menuFont);
                g.drawString(translate("Press key for Brake"), (screenWidth>>1), screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            }
            break;
        case 4:
            g.setColor(0xff0000);
            g.drawString(translate( "Game Options"), (screenWidth>>1), yPos + 76,
                    Graphics.TOP | Graphics.HCENTER);
            if(waitForKey){
                g.setColor(0xff0000);
                g.setFont(menuFont);
                g.drawString(translate("One or More Keys Blank"), (screenWidth>>1), screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            }
            break;
       }
    }
    catch(Exception e){
        System.out.println("in strtscr "+e+"  "+0);}
    }

   /**
    * Appends the lines of "/fileName.languageChoice.txt" into destination, starting at index
    * linesLoaded, and returns the next free index so calls can be chained. Only the first 4000
    * bytes are read. A line is kept only when a '\n' ends it, so text after the last '\n' is
    * dropped. On IOException the index reached so far is returned.
    */
   public final int loadTextLines(String fileName, String destination[], int linesLoaded)
  {
        int newLineNum=linesLoaded;
         // based on language set, load up the file
        try{
                  InputStream i = getClass().getResourceAsStream("/"+fileName+"."+languageChoice+".txt");
                  DataInputStream dis = new DataInputStream(i);  
                  byte b[]= new byte[4000];
                  try{
                  // readFully throws EOFException for files shorter than the buffer; it is
                  // swallowed here, so the bytes read are kept and the rest of the buffer stays
                  // zero.
                  dis.readFully(b, 0, b.length);  

                  }
                  catch (Exception ex){}
                     // convert our text to all UTF-8 or we lose special characters
                    String discardText = new String(b, "UTF-8");
                  i.close();
                   System.gc();
                 int newLine;
                  // skip the byte order mark, if any; each line ends with a two character line break
                  int currentLine=discardText.charAt(0)=='\uFEFF'?1:0;
                 while((newLine=discardText.indexOf('\n',currentLine))!=-1)
                 {
                      // The character just before '\n' is dropped, which strips the '\r' of a CRLF
                      // ending. Example: currentLine 3 and '\n' at 8 stores characters 3 to 6.
                      // destination has no bounds check, so too many lines throw
                      // ArrayIndexOutOfBoundsException, which the IOException handler does not
                      // catch.
                      destination[newLineNum++] =  discardText.substring(currentLine,newLine-1);
                    currentLine=newLine+1;
                 }
                 return newLineNum;

                 }
                 catch(IOException ioe)
                 {ioe.printStackTrace();
                 System.out.println(ioe);}
                 return newLineNum;
     }

      /**
       * Each entry in translate holds "key*text"; the first entry whose key equals trans wins, so
       * later duplicates are never reached. Only the first numTrans slots are searched. No match
       * returns "". Any exception in the search also returns "" for the whole lookup, not just a
       * skip of that entry: a null trans, a null slot below numTrans, or an entry without '*'
       * (indexOf gives -1 and substring throws).
       */
      public final String translate(String trans){
      try{

     // entries are stored as key*text
     for(int i=0;i<numTrans;i++){
        if(trans.equals(translate[i].substring(0,translate[i].indexOf('*')))){
            return translate[i].substring(translate[i].indexOf('*')+1,translate[i].length());
        }
     }
     return "";
     }
     catch (Exception e){System.out.println("watoo"+e);
     }
 return "";
    }
}
